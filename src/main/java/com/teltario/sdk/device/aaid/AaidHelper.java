package com.teltario.sdk.device.aaid;

import android.content.Context;

import com.teltario.sdk.common.utils.ThreadUtils;

/**
 * Fetches the AAID. No AAID provider is bundled with the SDK, so the listener is told "" on the
 * SDK's background executor.
 */
public class AaidHelper {

    public static void fetchAaid(Context context, final AaidListener listener) {
        ThreadUtils.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                listener.onAaid("");
            }
        });
    }
}
