package com.teltario.sdk.event;

/**
 * 游戏实现的SDK回调监听器。
 * 回调方法按名字查找（见 SDKEventKey.value()），游戏只需声明自己关心的 public 方法，
 * 例如 public void onInitSuccess()、public void onLoginSuccess(String token)。
 */
public interface SDKEventReceiver {
}
