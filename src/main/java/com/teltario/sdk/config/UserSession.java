/*
 * Keeps the login state. The verified, guest and sub-user values live in memory on the singleton
 * and reset with the process. The first-login, auto-login and first-startup-time values are
 * persisted through PrefsHelper.
 */
package com.teltario.sdk.config;

import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.data.SubUserInfo;

/**
 * 保存用户登录态
 **/
public class UserSession {

    private static class InstanceHolder {
        private static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean verified = false;

    private boolean guest = false;

    private SubUserInfo subUser = null;

    public void setSubUser(SubUserInfo subUser) {
        this.subUser = subUser;
    }

    public void setFirstLogin(boolean firstLogin) {
        PrefsHelper.putBoolean2("FIRST_LOGIN_KEY", firstLogin);
    }

    public boolean isAutoLogin() {
        return PrefsHelper.getBoolean2("AUTO_LOGIN_KEY", false);
    }

    public boolean isFirstLogin() {
        // Defaults to true, so a fresh install counts as a first login until setFirstLogin(false)
        // has been stored.
        return PrefsHelper.getBoolean2("FIRST_LOGIN_KEY", true);
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean hasSubUser() {
        return this.subUser != null;
    }

    /**
     * Only the first call stores a time; later calls see a non-zero value and leave it alone, so
     * the earliest startup wins.
     */
    public void recordFirstStartup() {
        final long firstStartupTime = PrefsHelper.getLong2("FIRST_STARTUP_TIME_KEY", 0L);
        if (firstStartupTime == 0L) {
            PrefsHelper.putLong2("FIRST_STARTUP_TIME_KEY", System.currentTimeMillis());
        }
    }

    public long getFirstStartupTime() {
        return PrefsHelper.getLongOrZero("FIRST_STARTUP_TIME_KEY");
    }

    public void setAutoLogin(boolean autoLogin) {
        PrefsHelper.putBoolean2("AUTO_LOGIN_KEY", autoLogin);
    }

    public SubUserInfo getSubUser() {
        return subUser;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void exitApp(boolean clearAutoLogin) {
        if (clearAutoLogin) {
            // commit writes synchronously, so the cleared flag is saved before System.exit ends
            // the process, whereas an apply could still be pending.
            PrefsHelper.getPrefs().edit().putBoolean("AUTO_LOGIN_KEY", false).commit();
        }
        System.exit(0);
    }

}
