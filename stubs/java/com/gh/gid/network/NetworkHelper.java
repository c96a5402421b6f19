// Stand-in for the device-id service's network client (com.gh.gid.network.NetworkHelper). The service can't be
// had here, so its calls go to the backend stand-in's gid routes, at the address in the application meta-data
// teltario_api_url: generate sends the device info and gets that device's gid, merge sends both gids with the
// device info and gets the surviving gid, supplement sends the gid with the device info. A plain request
// fetches the URL that it is given. Calls block; the callers run them on GidHelper's executor.
package com.gh.gid.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gh.gid.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetworkHelper {
    private static final NetworkHelper INSTANCE = new NetworkHelper();
    private static final String DEFAULT_URL = "https://api.backend.example/v4d5/";

    public enum RequestMethod {
        GET
    }

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Merges gid {@code from} into gid {@code to}; the answer names the surviving gid. A failed call
     * gives no callback.
     */
    public void requestMergeGid(String from, String to, DeviceInfo deviceInfo, GidMergeCallback callback) {
        String response;
        try {
            response = post("gids:merge", device(deviceInfo).put("from", from).put("to", to));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return;
        }
        callback.onSuccess(response);
    }

    public void requestGenerateGid(DeviceInfo deviceInfo, GidGenerateCallback callback) {
        String gid;
        try {
            gid = new JSONObject(post("gids", device(deviceInfo))).getString("gid");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            callback.onFailure();
            return;
        }
        callback.onSuccess(gid);
    }

    public void supplementGidInfo(Context context, String gid, boolean acceptPrivacyPolicy) {
        try {
            post("gids:supplement", device(new DeviceInfo(context, acceptPrivacyPolicy)).put("gid", gid)
                    .put("accept_privacy_policy", acceptPrivacyPolicy));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void networkRequest(String url, RequestMethod method, Map<String, String> params, NetWorkCallback callback) {
        String response;
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.append(query.length() == 0 && !url.contains("?") ? '?' : '&')
                            .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            connection.setRequestMethod(method.name());
            response = read(connection);
        } catch (IOException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(response);
    }

    private static JSONObject device(DeviceInfo deviceInfo) throws JSONException {
        return new JSONObject().put("imei", deviceInfo.imei).put("android_id", deviceInfo.androidId)
                .put("oaid", deviceInfo.oaid).put("mac", deviceInfo.mac).put("model", deviceInfo.model)
                .put("manufacturer", deviceInfo.manufacture).put("imsi", deviceInfo.imsi);
    }

    private static String post(String path, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        if (status >= 400) {
            throw new IOException("HTTP " + status + " from " + connection.getURL() + ": " + text);
        }
        return text;
    }

    /**
     * The application's meta-data teltario_api_url, else the SDK's own API address.
     */
    private static String baseUrl() throws IOException {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object url = info.metaData == null ? null : info.metaData.get("teltario_api_url");
            return url == null ? DEFAULT_URL : url.toString();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IOException("no application to read teltario_api_url from", e);
        }
    }
}
