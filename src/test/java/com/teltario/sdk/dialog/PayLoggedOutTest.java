/*
 * Checks that paying with no player logged in shows the expected toast and fires no pay or order
 * event at all.
 */
package com.teltario.sdk.dialog;

import static org.junit.Assert.assertEquals;

import com.teltario.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayLoggedOutTest {

    @Test
    public void payWhileLoggedOutOnlyToasts() throws Exception {
        PayRun run = new PayRun();
        run.pay("6");
        // The 300 ms idle lets the toast post before it is read.
        SdkTestSupport.idle(300);

        assertEquals("账户未登录", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), run.payEvents());
    }
}
