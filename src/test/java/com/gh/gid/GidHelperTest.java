/*
 * Runs SDK start-up in Robolectric to check the gid flow from end to end. It checks that the
 * device id is sent to generate a gid, that a merge maps that id to the new gid, and that the gid
 * is stored in three places. It then checks that the gid shows up in login logs and that clearGid
 * empties all three stores.
 */
package com.gh.gid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.gh.gid.provider.GidProviderHelper;
import com.google.gson.JsonObject;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.helper.DeviceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GidHelperTest {

    @Test
    public void gidIsGeneratedMergedWithTheDeviceIdSavedSentAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The gid is also written to external storage, which needs these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fixed android id lets the request bodies below be matched exactly.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());

        // no gid is kept yet: the device id (here the android id) stands in, and the service makes a gid from the device info
        JsonObject generate = DeviceTestSupport.received("gids").get(0).getAsJsonObject("body");
        assertEquals("android-7", generate.get("android_id").getAsString());
        JsonObject merge = DeviceTestSupport.received("gids:merge").get(0).getAsJsonObject("body");
        assertEquals("android-7", merge.get("from").getAsString());
        String gid = merge.get("to").getAsString();
        GidManager gids = GidManager.getInstance();
        // Saving happens off the test thread, so the test polls until the gid is stored and the
        // saved device id has been emptied.
        SdkTestSupport.waitFor(() -> gid.equals(gids.loadGidFromLocalStorage(app)) && DeviceInfo.loadSpDeviceId(app).isEmpty());
        assertEquals(gid, gids.loadGidFromSP(app));
        assertEquals(gid, GidProviderHelper.getInstance().loadShareGid(app));

        SdkTestSupport.logIn(activity, "gidplayer1");
        List<JsonObject> logs = DeviceTestSupport.received("logs/zhiqusdk/user_action");
        // The gid must appear in the meta of the latest user action log.
        assertEquals(gid, logs.get(logs.size() - 1).getAsJsonObject("meta").get("gid").getAsString());

        // Clearing also runs asynchronously, so the test polls until all three stores are empty.
        GidHelper.getInstance(app).clearSavedGid();
        SdkTestSupport.waitFor(() -> gids.loadGidFromSP(app).isEmpty() && gids.loadGidFromLocalStorage(app).isEmpty()
                && GidProviderHelper.getInstance().loadShareGid(app).isEmpty());
    }
}
