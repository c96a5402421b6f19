package com.teltario.sdk.common.network;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 把响应体解析成JSONObject后在主线程回调；解析失败按失败回调
 */
public class MainThreadJsonCallBack extends ApiCallback<ResponseBody> {

    @Override
    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody body) {
        final JSONObject json;
        try {
            json = new JSONObject(body.string());
        } catch (Exception e) {
            onMainThreadFailure(call, e);
            return;
        }
        onMainThreadSuccess(call, json);
    }

    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject json) {
    }
}
