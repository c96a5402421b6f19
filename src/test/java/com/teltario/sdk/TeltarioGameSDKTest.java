/*
 * Checks that login, logout, exit and pay each throw IllegalStateException when called before
 * init. The activity comes from gameActivity alone, and initSdk is never called in this class.
 */
package com.teltario.sdk;

import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.teltario.sdk.params.SDKParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeltarioGameSDKTest {

    @Test
    public void callsBeforeInitThrowIllegalState() {
        Activity activity = SdkTestSupport.gameActivity();
        assertThrows(IllegalStateException.class, () -> TeltarioGameSDK.login(activity));
        assertThrows(IllegalStateException.class, () -> TeltarioGameSDK.logout(activity));
        assertThrows(IllegalStateException.class, () -> TeltarioGameSDK.exit(activity));
        assertThrows(IllegalStateException.class, () -> TeltarioGameSDK.pay(activity, new SDKParams()));
    }
}
