/*
 * Fetches three remote configurations (article categories, the box download entry and a list of
 * game packages) and caches each raw response body in preferences. The getters read only these
 * cached strings. They fall back to built-in defaults when a value is missing or cannot be parsed,
 * so they work before or without any fetch. fetchAll only starts the requests; results arrive
 * later through the callbacks.
 */
package com.teltario.sdk.helper;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.ZBoxDownload;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 拉取并缓存远程配置
 **/
public class ConfigRepository {

    private static class InstanceHolder {
        private static final ConfigRepository INSTANCE = new ConfigRepository();
    }

    public static ConfigRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts three independent requests whose order of completion is not fixed; a request that
     * never succeeds leaves its old cached value.
     */
    public void fetchAll() {
        fetchArticleClassify();
        fetchBoxDownload();
        fetchAppPackages();
    }

    /**
     * Returns a map from category key to display name. An empty result from the cache, whether the
     * value is absent or unreadable, switches to the built-in list.
     */
    public Map<String, String> getArticleClassify2() {
        final String classifyDataStr = PrefsHelper.getStringOrEmpty("ARTICLE_CLASSIFY_KEY");
        final Map<String, String> classifyData = parseArticleClassify(classifyDataStr);
        if (!classifyData.isEmpty()) {
            return classifyData;
        }

        // 返回默认
        final String defaultData = "[{\"classify\":\"notice\",\"classify_name\":\"公告\"},{\"classify\":\"news\",\"classify_name\":\"新闻\"},{\"classify\":\"evaluation\",\"classify_name\":\"评测\"},{\"classify\":\"novice\",\"classify_name\":\"新手\"},{\"classify\":\"talk\",\"classify_name\":\"杂谈\"},{\"classify\":\"activity\",\"classify_name\":\"活动\"},{\"classify\":\"middle\",\"classify_name\":\"中期\"},{\"classify\":\"higher\",\"classify_name\":\"高阶\"},{\"classify\":\"rank\",\"classify_name\":\"榜单\"},{\"classify\":\"column\",\"classify_name\":\"专栏\"}]\n";
        return parseArticleClassify(defaultData);
    }

    private Map<String, String> parseArticleClassify(String dataStr) {
        final Map<String, String> classifyData = new HashMap<>();
        try {
            // A JSONException stops parsing at the failing item but keeps the pairs read so far,
            // and a repeated category key keeps its last name. For example, a valid first object
            // followed by one lacking classify_name yields a one-entry map, which
            // getArticleClassify2 accepts as non-empty.
            JSONArray data = new JSONArray(dataStr);
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.getJSONObject(i);
                classifyData.put(obj.getString("classify"), obj.getString("classify_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return classifyData;
    }

    public ZBoxDownload getBoxDownload() {
        final String boxDownloadStr = PrefsHelper.getStringOrEmpty("GAME_BOX_DOWNLOAD_KEY");
        final ZBoxDownload boxDownload = parseBoxDownload(boxDownloadStr);
        // Null here means there is no cache, the body did not parse, or the list was empty; the
        // default below is then parsed afresh on each call.
        if (boxDownload != null) {
            return boxDownload;
        }

        // 返回默认配置
        Type listType = new TypeToken<List<ZBoxDownload>>() {
        }.getType();
        String defaultData = "[{\"_id\":\"\",\"version\":\"5.4.0\",\"channel\":\"ZQ_203\",\"file_size\":\"19.08M\",\"channel_note\":\"示例安卓sdk\",\"url\":\"https://app-static.example/apk/app/2023/3/com.beieryouxi.zqyxh_5.4.0_1680059490_3ecd05f96a77d4c11c8a7542d6a26273.apk\",\"download_url\":\"https://app-static.example/apk/app/2023/3/com.beieryouxi.zqyxh_5.4.0_1680059490_3ecd05f96a77d4c11c8a7542d6a26273.apk\",\"download_image\":\"https://sdk-static.example/images/app_download_03.png\"}]";
        final List<ZBoxDownload> boxDownloadData = new Gson().fromJson(defaultData, listType);
        return boxDownloadData.get(0);
    }

    /**
     * Only the first element of the JSON array is used. An empty array makes get(0) throw, which
     * the catch turns into null, and null or malformed input ends the same way.
     */
    private ZBoxDownload parseBoxDownload(String boxDownloadStr) {
        try {
            if (TextUtils.isEmpty(boxDownloadStr)) {
                return null;
            }
            Type listType = new TypeToken<List<ZBoxDownload>>() {
            }.getType();
            final List<ZBoxDownload> boxDownloadData = new Gson().fromJson(boxDownloadStr, listType);
            return boxDownloadData.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the cached package list, treating missing or malformed data as empty, then adds one
     * fixed package name if it is absent, so the result is never empty.
     */
    public List<String> getGamePackages() {
        List<String> packages = new ArrayList<>();
        try {
            final String packageData = PrefsHelper.getStringOrEmpty("GAME_BOX_PACKAGES_KEY");
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            packages = new Gson().fromJson(packageData, listType);
            if (packages == null) {
                packages = new ArrayList<>();
            }
        } catch (Exception e) {
            // ignore
        }

        // The name is appended at the end; for example, a cached list of two names becomes three,
        // and a list that already contains it stays unchanged.
        if (!packages.contains("com.beieryouxi.zqyxh")) {
            packages.add("com.beieryouxi.zqyxh");
        }

        return packages;
    }

    private void fetchArticleClassify() {
        ApiClient.getApiService().getArticleClassify().enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
                super.onMainThreadSuccess(call, responseBody);
                try {
                    // string() consumes the body, and an IOException leaves the previously cached
                    // value in place.
                    final String data = responseBody.string();
                    PrefsHelper.putString2("ARTICLE_CLASSIFY_KEY", data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchBoxDownload() {
        ApiClient.getApiService().getBoxDownloadData().enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
                super.onMainThreadSuccess(call, responseBody);
                try {
                    final String data = responseBody.string();
                    // The raw body is stored even if it later fails to parse. In that case
                    // getBoxDownload falls back to the default and the image preload is skipped.
                    PrefsHelper.putString2("GAME_BOX_DOWNLOAD_KEY", data);

                    // 预加载图片
                    final ZBoxDownload boxDownload = parseBoxDownload(data);
                    if (boxDownload != null) {
                        ImageLoader.preloadImage(boxDownload.getImage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fetchAppPackages() {
        ApiClient.getApiService().loadAppPackages().enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody responseBody) {
                super.onMainThreadSuccess(call, responseBody);
                try {
                    final String data = responseBody.string();
                    PrefsHelper.putString2("GAME_BOX_PACKAGES_KEY", data);

                    // The channel is resolved again only while it is still empty, so a value found
                    // earlier is kept.
                    if (TextUtils.isEmpty(AppState.gameBoxChannel)) {
                        AppState.gameBoxChannel = ChannelResolver.getChannel();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
