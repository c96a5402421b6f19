/*
 * Retrofit callback that moves results onto the ThreadUtils thread in two hops. onResponse posts
 * once and splits success from failure there. onSuccess and onFailure then each post again to the
 * overridable hooks. A subclass that overrides onSuccess or onFailure without calling super skips
 * that second hop and its hook.
 */
package com.teltario.sdk.common.network;

import com.teltario.sdk.common.utils.ThreadUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 接口回调：2xx时回调onSuccess，其余转成HttpException回调onFailure；
 * onMainThreadSuccess/onMainThreadFailure 总是在主线程执行
 */
public class ApiCallback<T> implements Callback<T> {

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        // Retrofit only calls back on the main thread on a Dalvik VM: get there in any case.
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    onSuccess(call, response.body());
                } else {
                    onFailure(call, new HttpException(response));
                }
            }
        });
    }

    /**
     * Also reached from onResponse's posted runnable, so onMainThreadSuccess runs only after a
     * second post.
     */
    public void onSuccess(final Call<T> call, final T data) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onMainThreadSuccess(call, data);
            }
        });
    }

    /**
     * Takes both network errors from Retrofit and the HttpException built for non-2xx responses.
     */
    @Override
    public void onFailure(final Call<T> call, final Throwable t) {
        ThreadUtils.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onMainThreadFailure(call, t);
            }
        });
    }

    /**
     * Both hooks do nothing by default; subclasses override only the ones they need.
     */
    public void onMainThreadSuccess(Call<T> call, T data) {
    }

    public void onMainThreadFailure(Call<T> call, Throwable t) {
    }
}
