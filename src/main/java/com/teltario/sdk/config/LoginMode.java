package com.teltario.sdk.config;

/**
 * Ways a login can be carried out.
 */
public enum LoginMode {

    /**
     * 短信验证码
     */
    PHONE,

    /**
     * 密码
     */
    PASSWORD,

    /**
     * 注册后登录
     */
    REGISTER,

    /**
     * 自动登录
     */
    AUTO,

    /**
     * 授权登录
     */
    AUTH,
}
