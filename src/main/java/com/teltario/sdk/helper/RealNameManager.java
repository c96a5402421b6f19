/*
 * Loads real-name verification settings for the current channel, caches them in the singleton, and
 * turns them into a show/enforce decision per user. fetchSettings stores the response and notifies
 * the optional callback. checkRealName reads the cache through getSetting, which returns a new
 * empty object until a load has succeeded.
 */
package com.teltario.sdk.helper;

import android.text.TextUtils;
import android.util.Pair;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.RealNameSetting;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

public class RealNameManager {

    public interface RealNameCallback {
        void onSettingLoaded(RealNameSetting response);
        void onSettingError(Throwable t);
    }

    private RealNameSetting setting;

    public RealNameSetting getSetting() {
        if (setting == null) {
            return new RealNameSetting();
        }
        return setting;
    }

    public static RealNameManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void fetchSettings(final RealNameCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", AppState.channel);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(params).toString());

        ApiClient.getApiService().realNameSettings(body).enqueue(new ApiCallback<RealNameSetting>() {

            @Override
            public void onMainThreadSuccess(Call<RealNameSetting> call, RealNameSetting response) {
                // Reports a message when realNameSet is empty. The response is cached either way.
                Reporter.captureMessage("RealNameSet is null", TextUtils.isEmpty(response.getRealNameSet()));
                setting = response;
                if (null != callback) {
                    callback.onSettingLoaded(response);
                }
            }

            @Override
            public void onFailure(Call<RealNameSetting> call, Throwable t) {
                super.onFailure(call, t);
                if (null != callback) {
                    callback.onSettingError(t);
                }
            }

        });
    }

    /**
     * Returns (show, enforce). A missing set or policy gives (true, false), enforce gives (true,
     * true), and off gives (false, false). Otherwise policy always gives (true, false), and any
     * other policy shows only on the first call per uid: the first call for uid 42 returns (true,
     * false) and the next (false, false).
     */
    public Pair<Boolean, Boolean> checkRealName(String uid) {
        String realNameSet = getSetting().getRealNameSet();
        String realNamePolicy = getSetting().getRealNamePolicy();

        if (TextUtils.isEmpty(realNameSet) || TextUtils.isEmpty(realNamePolicy)) {
            return new Pair<>(true, false);
        }

        boolean isRealNameEnforce = "enforce".equals(realNameSet);
        boolean isRealNameShow = false;

        if (!isRealNameEnforce) {
            if (!"off".equals(realNameSet)) {
                if (realNamePolicy.equals("always")) {
                    isRealNameShow = true;
                } else {
                    isRealNameShow = PrefsHelper.getBoolean2("REAL_NAME_ONCE_KEY" + uid, true);
                    // Cleared on every non-always call, so the once rule is used up by this check
                    // itself, whether or not a dialog is then shown.
                    PrefsHelper.putBoolean2("REAL_NAME_ONCE_KEY" + uid, false);
                }
            }
        } else {
            isRealNameShow = true;
        }

        return new Pair<>(isRealNameShow, isRealNameEnforce);

    }

    private static class SingletonHolder {
        private static final RealNameManager INSTANCE = new RealNameManager();
    }

}
