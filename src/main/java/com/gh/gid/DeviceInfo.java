/*
 * Collects device identifiers once in the constructor and exposes them as fields: IMEI, Android
 * ID, OAID, model, manufacturer, IMSI and MAC. Every privacy-sensitive lookup returns an empty
 * string unless the privacy policy was accepted; for OAID it simply makes no request. Android ID
 * and IMEI are written through Util under fixed keys, so later instances reuse the stored value
 * before asking the system again. generateDeviceId picks the first non-empty of IMEI, OAID and
 * Android ID, or else a random UUID, and stores it under SP_DEVICE_ID. GidHelper reads and clears
 * that value through the static helpers during merges.
 */
package com.gh.gid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Keys passed to Util.getString and setString; each cached lookup reads its key first and
     * queries the system only when the stored value is empty.
     */
    static final String SP_ANDROID_ID = "sp_android_id";
    static final String SP_IMEI = "sp_imei";
    public static final String SP_DEVICE_ID = "sp_device_id";

    private final Context mContext;
    public final String imei;
    public final String androidId;
    /**
     * Filled in by the OaidHelper callback rather than by the constructor, so it stays null unless
     * that callback runs, which needs the policy to have been accepted.
     */
    public String oaid;
    public String model;
    public String manufacture;
    public String imsi;
    public String mac;
    private final boolean mAcceptPrivacyPolicy;

    public DeviceInfo(Context context, boolean acceptPrivacyPolicy) {
        mContext = context;
        mAcceptPrivacyPolicy = acceptPrivacyPolicy;
        // OAID is requested first, so a callback that arrives during the call has already set oaid
        // before the log line and before generateDeviceId reads it.
        getOaid();
        imei = getIMEI();
        androidId = getAndroidId();
        model = getModel();
        manufacture = getManufacturer();
        imsi = getImsi();
        mac = getMac(context);
        LogUtils.log("device info=>" + this);
    }

    private String getAndroidId() {
        if (!mAcceptPrivacyPolicy) {
            return "";
        }
        // A stored non-empty Android ID short-circuits the system query.
        String androidId = Util.getString(mContext, SP_ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String deviceId = "";
        try {
            deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The value is stored even when empty; the next call then sees it as empty and queries
            // again.
            Util.setString(mContext, SP_ANDROID_ID, deviceId);
        } catch (Exception e) {
            if (GidHelper.DEBUG) {
                e.printStackTrace();
            }
        }
        // On an exception the empty default is returned and nothing is stored.
        return deviceId;
    }

    private String getIMEI() {
        if (!mAcceptPrivacyPolicy) {
            return "";
        }
        String imei = Util.getString(mContext, SP_IMEI);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        // Without READ_PHONE_STATE the method returns empty and stores nothing, so a later
        // instance retries once the permission is granted.
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei is used from API 26 (O) on; earlier versions use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
            } else {
                imei = telephonyManager.getDeviceId();
            }
            // Only a non-empty IMEI is stored; a null result is normalised to an empty string.
            if (!TextUtils.isEmpty(imei)) {
                Util.setString(mContext, SP_IMEI, imei);
            } else {
                imei = "";
            }
        } catch (Exception ex) {
            // Any exception from the telephony calls, including a null service, yields an empty
            // IMEI.
            imei = "";
            if (GidHelper.DEBUG) {
                ex.printStackTrace();
            }
        }
        return imei;
    }

    private String getImsi() {
        if (!mAcceptPrivacyPolicy) {
            return "";
        }
        // IMSI is not cached and is read on every call; a null result and an exception both give
        // an empty string.
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
            if (imsi == null) {
                imsi = "";
            }
        } catch (Exception ex) {
            if (GidHelper.DEBUG) {
                ex.printStackTrace();
            }
        }
        return imsi;
    }

    private String getManufacturer() {
        return Build.MANUFACTURER;
    }


    private String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns nothing; the result reaches the oaid field only through the AppIdsUpdater callback.
     */
    private void getOaid() {
        if (!mAcceptPrivacyPolicy) {
            return;
        }
        OaidHelper oaidHelper = new OaidHelper(new OaidHelper.AppIdsUpdater() {
            @Override
            public void onOaid(String oaid) {
                DeviceInfo.this.oaid = oaid;
            }
        }, mContext);
        oaidHelper.getDeviceIds();
    }

    /**
     * Static, so GidHelper can read and clear the stored device ID without building a DeviceInfo,
     * whose constructor collects every identifier.
     */
    public static String loadSpDeviceId(Context context) {
        return Util.getString(context, SP_DEVICE_ID);
    }

    public static void removeSpDeviceId(Context context) {
        // Clears the value by writing an empty string, which the readers treat as absent through
        // TextUtils.isEmpty.
        Util.setString(context, SP_DEVICE_ID, "");
    }

    /**
     * A stored value wins over everything, so the ID stays fixed until removeSpDeviceId clears it.
     * Example: with imei empty and both oaid and androidId set, the OAID is chosen. With all three
     * empty, for instance when the policy was not accepted, a random UUID is generated and
     * persisted.
     */
    public String generateDeviceId() {
        String spDeviceId = Util.getString(mContext, SP_DEVICE_ID);
        if (!TextUtils.isEmpty(spDeviceId)) {
            return spDeviceId;
        }
        String deviceId;
        if (!TextUtils.isEmpty(imei)) {
            deviceId = imei;
        } else if (!TextUtils.isEmpty(oaid)) {
            deviceId = oaid;
        } else if (!TextUtils.isEmpty(androidId)) {
            deviceId = androidId;
        } else {
            deviceId = UUID.randomUUID().toString();
        }
        Util.setString(mContext, SP_DEVICE_ID, deviceId);
        return deviceId;
    }

    /**
     * Tries the wlan0 sysfs address file, then the eth0 one, then WifiManager connection info. The
     * first non-empty line is trimmed and returned, and every failure falls through to an empty
     * string.
     */
    public String getMac(Context context) {
        if (!mAcceptPrivacyPolicy) {
            return "";
        }
        String mac;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(new File("/sys/class/net/wlan0/address"));
            bufferedReader = new BufferedReader(fileReader);
            mac = bufferedReader.readLine();
            if (!TextUtils.isEmpty(mac)) {
                return mac.trim();
            }
        } catch (Exception ex) {
            // fall through to the next source
        } finally {
            // Each reader is closed inside its own try, so an IOException from one does not skip
            // the other.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ex) {
                    if (GidHelper.DEBUG) {
                        ex.printStackTrace();
                    }
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    if (GidHelper.DEBUG) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Second source, with the same read-and-close pattern as the wlan0 attempt.
        try {
            fileReader = new FileReader(new File("/sys/class/net/eth0/address"));
            bufferedReader = new BufferedReader(fileReader);
            mac = bufferedReader.readLine();
            if (!TextUtils.isEmpty(mac)) {
                return mac.trim();
            }
        } catch (Exception ex) {
            // fall through to the next source
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ex) {
                    if (GidHelper.DEBUG) {
                        ex.printStackTrace();
                    }
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    if (GidHelper.DEBUG) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        try {
            // A null WifiManager or null connection info throws here; the exception is caught and
            // the method returns the empty result.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mac = wifiManager.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                return mac.trim();
            }
        } catch (Exception ex) {
            // no MAC address available
        }
        return "";
    }

    @Override
    public String toString() {
        // Lists every collected identifier; the constructor logs this string.
        return "Imei:" + imei + " + AndroidId:" + androidId + " + Oaid:" + oaid + " + Mac:" + mac + " + Model:" + this.model + " + Manufacture:" + manufacture + " + Imsi:" + imsi;
    }
}
