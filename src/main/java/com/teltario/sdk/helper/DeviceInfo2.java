/*
 * Collects identifiers, build properties, network type and SDK state into a JSON object, then
 * returns it Base64-encoded as a single line. Values come from AppState, the system Wi-Fi service
 * and Build, and for some manufacturers from a getprop shell call. An exception while filling the
 * object stops any further fields from being added. The encoding of whatever was added up to that
 * point is still returned.
 */
package com.teltario.sdk.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.gh.gid.GidHelper;
import com.teltario.sdk.common.utils.NetworkUtils;
import com.teltario.sdk.common.utils.ReyunTracker;
import com.teltario.sdk.config.AppState;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class DeviceInfo2 {

    /**
     * Synchronized on the class, so concurrent callers get the gid one at a time. It passes the
     * application context rather than the caller's context.
     */
    private static synchronized String getGid2(Context context) {
        return GidHelper.getInstance(context.getApplicationContext()).getGid();
    }

    public static String buildDeviceInfo(Context context) {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("oaid", AppState.oaid);
            jsonObject.put("aaid", AppState.aaid);

            // When initialized is false, the tracker is not queried and its id is sent as an empty
            // string.
            if (AppState.initialized) {
                jsonObject.put("reyun_device_id", ReyunTracker.getDeviceId());
            } else {
                jsonObject.put("reyun_device_id", "");
            }

            jsonObject.put("game_box_channel", AppState.gameBoxChannel);
            jsonObject.put("ghzs_existed", AppState.ghzsExisted);
            jsonObject.put("game_id", AppState.gameId);
            jsonObject.put("channel", AppState.channel);
            jsonObject.put("gid", getGid2(context));

            jsonObject.put("imei", AppState.deviceId);
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            // Empty or separator-only addresses are not added, so the mac key can be absent from
            // the JSON.
            if (!TextUtils.isEmpty(mac) && !":::::".equals(mac)) {
                jsonObject.put("mac", mac);
            }

            String manufacturer = Build.MANUFACTURER;
            jsonObject.put("manufacturer", manufacturer);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("android_id", AppState.androidId);
            jsonObject.put("sdk", android.os.Build.VERSION.SDK_INT);
            jsonObject.put("release", android.os.Build.VERSION.RELEASE);
            jsonObject.put("network", NetworkUtils.getNetworkName(context));

            // Both version fields carry the same fixed literal.
            jsonObject.put("version", "4.5.8");
            jsonObject.put("sdk_version", "4.5.8");
            jsonObject.put("channel_ghzs", AppState.ghzsChannel);

            // Only three exact, case-sensitive manufacturer strings get a system field, each taken
            // from the first output line of a getprop command. Other devices omit the field.
            if ("Meizu".equals(manufacturer)) {
                Process process = Runtime.getRuntime().exec("getprop ro.build.display.id");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line = reader.readLine();
                reader.close();
                jsonObject.put("system", line);
            } else if ("Xiaomi".equals(manufacturer)) {
                Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String miui_version = reader.readLine();
                reader.close();
                process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.code");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line = reader.readLine();
                // The value is a literal prefix, then the name line, then the code line, with no
                // separator between them. For example, name V12 and code 12 give prefix + V1212. A
                // null read becomes the text null.
                line = "MIUI " + miui_version + line;
                reader.close();
                jsonObject.put("system", line);
            } else if ("HUAWEI".equals(manufacturer)) {
                Process process = Runtime.getRuntime().exec("getprop ro.build.version.emui");
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line = reader.readLine();
                reader.close();
                jsonObject.put("system", line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        String str = "";

        try {
            // The DEFAULT flag inserts line breaks, and replaceAll strips them to leave one line.
            // getBytes uses the platform charset (UTF-8 on Android). On an encoding error an empty
            // string is returned.
            str = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT), "UTF-8").replaceAll("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return str;

    }

}
