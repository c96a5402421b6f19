package com.teltario.sdk.common.network;

/**
 * 不关心结果的接口回调
 */
public class NoopCallback<T> extends ApiCallback<T> {
}
