// Stand-in for the device-id service's shared store (com.gh.gid.provider.GidProviderHelper), which the real
// service keeps in the game-box app so that several apps see one gid/oaid. This stand-in keeps them in this
// app's own SharedPreferences, so only this app sees them.
package com.gh.gid.provider;

import android.content.Context;
import android.content.SharedPreferences;

public class GidProviderHelper {
    private static final GidProviderHelper INSTANCE = new GidProviderHelper();
    private static final String SP_NAME = "gid_share";
    private static final String KEY_GID = "gid";
    private static final String KEY_OAID = "oaid";

    public static GidProviderHelper getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String loadShareGid(Context context) {
        return getSp(context).getString(KEY_GID, "");
    }

    public String loadShareOaid(Context context) {
        return getSp(context).getString(KEY_OAID, "");
    }

    public void saveGidToShare(Context context, String gid) {
        getSp(context).edit().putString(KEY_GID, gid).apply();
    }

    public void saveOaidToShare(Context context, String oaid) {
        getSp(context).edit().putString(KEY_OAID, oaid).apply();
    }
}
