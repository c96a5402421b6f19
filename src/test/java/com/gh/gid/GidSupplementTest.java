/*
 * Checks start-up on a device that already keeps a gid on external storage and still holds an old
 * device id in preferences. After init, the SDK should send the kept gid to gids:supplement and
 * ask gids:merge to move the old device id into it. It should then clear the device id, copy the
 * gid into preferences and put the gid on launch records. The storage write runs on an IO thread,
 * so the test waits until the gid reads back before init starts.
 */
package com.gh.gid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.google.gson.JsonObject;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.helper.DeviceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GidSupplementTest {

    @Test
    public void aGidKeptOnStorageIsSupplementedAndAnOldDeviceIdMergedIntoIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage read and write are granted first, because the gid kept on storage is written and
        // read through them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device that got its gid in an earlier run, and still holds the device id that stood in before it
        GidManager.getInstance().saveGidToLocalStorageInIoThread(app, "kept-gid");
        Util.setString(app, DeviceInfo.SP_DEVICE_ID, "old-device");
        SdkTestSupport.waitFor(() -> "kept-gid".equals(GidManager.getInstance().loadGidFromLocalStorage(app)));
        SdkTestSupport.initSdk(new SdkTestSupport.Events());

        assertEquals("kept-gid", DeviceTestSupport.received("gids:supplement").get(0).getAsJsonObject("body").get("gid").getAsString());
        JsonObject merge = DeviceTestSupport.received("gids:merge").get(0).getAsJsonObject("body");
        assertEquals("old-device", merge.get("from").getAsString());
        assertEquals("kept-gid", merge.get("to").getAsString());
        // The device id is cleared only after init has returned, so this waits for it instead of
        // asserting at once.
        SdkTestSupport.waitFor(() -> DeviceInfo.loadSpDeviceId(app).isEmpty());
        assertEquals("kept-gid", GidManager.getInstance().loadGidFromSP(app));
        assertEquals("kept-gid", DeviceTestSupport.received("launch-records").get(0).getAsJsonObject("meta").get("gid").getAsString());
    }
}
