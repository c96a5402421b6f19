// Stand-in for the device-id service's network client (com.gh.gid.network.NetworkHelper). It never touches
// the network: a gid is generated locally as a random id, a merge keeps the target gid, the supplement upload
// is skipped, and a plain request fails.
package com.gh.gid.network;

import android.content.Context;

import com.gh.gid.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public class NetworkHelper {
    private static final NetworkHelper INSTANCE = new NetworkHelper();

    public enum RequestMethod {
        GET
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Merges gid {@code from} into gid {@code to}; the answer names the surviving gid.
     */
    public void requestMergeGid(String from, String to, DeviceInfo deviceInfo, GidMergeCallback callback) {
        try {
            JSONObject response = new JSONObject();
            response.put("gid", to);
            callback.onSuccess(response.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestGenerateGid(DeviceInfo deviceInfo, GidGenerateCallback callback) {
        callback.onSuccess(UUID.randomUUID().toString().replace("-", ""));
    }

    public void supplementGidInfo(Context context, String gid, boolean acceptPrivacyPolicy) {
    }

    public void networkRequest(String url, RequestMethod method, Map<String, String> params, NetWorkCallback callback) {
        callback.onFailure(new IOException("no network in the stand-in: " + url));
    }
}
