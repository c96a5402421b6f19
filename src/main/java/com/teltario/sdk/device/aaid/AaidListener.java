package com.teltario.sdk.device.aaid;

/**
 * Receives the AAID fetched by AaidHelper.
 */
public interface AaidListener {
    void onAaid(String aaid);

    void onError(Exception e);
}
