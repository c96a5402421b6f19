/*
 * Runs the login chain. Each entry method builds a JSON body and a Retrofit call, and executeLogin
 * queues it with LoginResultCallback, which saves the account and calls checkBlackList2. From
 * there the chain goes to verifyRealName, then checkMinorLimit2 with MinorLimitCallback, then
 * fetchSubUsers, which ends with the listener's onSubUsers or onError. Each step starts only from
 * the previous response's callback, so the order is fixed, and each request reads the access token
 * SessionManager holds at that moment. handleLoginSuccess joins the chain at the blacklist check
 * for a Login obtained elsewhere, and lastErrorCode is shared state that LoginResultCallback reads
 * and writes across attempts.
 */
package com.teltario.sdk.helper;

import android.app.Activity;

import com.gh.gid.GidHelper;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.AnalyticsTracker;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AccountIdType;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.config.LoginMode;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.ErrorEntity;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.RealNameSetting;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class LoginManager {

    /**
     * Holds the code of the previous login failure, which LoginResultCallback compares against to
     * spot a repeat. It starts at 0, and the success paths here do not reset it.
     */
    int lastErrorCode = 0;

    /**
     * onSubUsers ends a successful chain, and onError ends a failed one; fromToken tells whether
     * the attempt began from a refresh token. onVerifyRequired is raised through the minor-limit
     * dialog handler.
     */
    public interface LoginListener {
        void onSubUsers(SubUser subUser);

        void onError(boolean fromToken, ErrorEntity localError);

        void onVerifyRequired();
    }

    /**
     * Given to the deletion notice dialog: onRetry repeats the login, and onFailure gives up with
     * the original error.
     */
    public interface LoginRetryListener {
        void onRetry();

        void onFailure();
    }

    /**
     * For registrations, the active-register report goes out before the blacklist request, which
     * sends device identifiers along with the current access token. Success, and any failure code
     * other than the four listed, continue to verifyRealName, so for example a network error does
     * not stop the login.
     */
    void checkBlackList2(Activity activity, boolean fromToken, LoginListener listener, boolean registerLogin) {
        if (registerLogin) {
            ActivationReporter.getInstance().reportActiveRegister();
        }
        HashMap<String, String> blackListParams = new HashMap<>();
        blackListParams.put("imei", AppState.deviceId);
        blackListParams.put("gid", GidHelper.getInstance(activity.getApplicationContext()).getGid());
        blackListParams.put("android_id", AppState.androidId);
        RequestBody blackListBody = RequestBody.create(MediaType.parse("application/json"), new JSONObject(blackListParams).toString());
        ApiClient.getApiService().checkBlackList(SessionManager.getInstance().getAccessToken(), blackListBody)
                .enqueue(new MainThreadJsonCallBack() {
                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject jsonObject) {
                        super.onMainThreadSuccess(call, jsonObject);
                        verifyRealName(activity, fromToken, listener, registerLogin);
                    }

                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        // A cancelled call ends the chain without notifying the listener.
                        if (call.isCanceled()) {
                            return;
                        }
                        ErrorEntity localError = ErrorHandler.toErrorEntity(t);
                        String username = SessionManager.getInstance().getUserName();
                        switch (localError.getCode()) {
                            // Each listed code clears the saved token, shows its paired notice
                            // string and exits the app; the listener is not called on these paths.
                            case 4030001:
                                handleForbidden(activity, username, "103");
                                break;
                            case 4030002:
                                handleForbidden(activity, username, "105");
                                break;
                            case 4030003:
                                handleForbidden(activity, username, "104");
                                break;
                            case 4030004:
                                handleForbidden(activity, username, "106");
                                break;
                            default:
                                verifyRealName(activity, fromToken, listener, registerLogin);
                                break;
                        }
                    }
                });
    }

    /**
     * The username's saved token is cleared first. The one-second delay leaves the toast visible
     * before exitApp(true) runs.
     */
    private void handleForbidden(Activity activity, String username, String noticeMsg) {
        AccountManager.clearAccountToken(username);
        ThreadUtils.getInstance().showToast(activity, noticeMsg);
        ThreadUtils.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                UserSession.getInstance().exitApp(true);
            }
        }, 1000);
    }

    /**
     * The returned setting is not inspected here: any loaded setting moves on to the minor-limit
     * check, while a fetch error shows the error detail and ends the chain.
     */
    private void verifyRealName(Activity activity, boolean fromToken, LoginListener listener, boolean registerLogin) {
        RealNameManager.getInstance().fetchSettings(new RealNameManager.RealNameCallback() {
            @Override
            public void onSettingLoaded(RealNameSetting setting) {
                checkMinorLimit2(activity, fromToken, listener, registerLogin);
            }

            @Override
            public void onSettingError(Throwable e1) {
                ErrorEntity localError = ErrorHandler.toErrorEntity(e1);
                ErrorHandler.showErrorDetail(activity, localError);
                listener.onError(fromToken, localError);
            }
        });
    }

    /**
     * Package-private and final so that MinorLimitDialogHandler can run this step again when the
     * dialog asks for a recheck.
     */
    final void checkMinorLimit2(Activity activity, boolean fromToken, LoginListener listener, boolean registerLogin) {
        ApiClient.getApiService().checkMinorLimit(SessionManager.getInstance().getAccessToken(), "start", "logging")
                .enqueue(new MinorLimitCallback(this, activity, fromToken, listener, registerLogin));
    }

    /**
     * Last step of the chain. A null or empty sub-user list becomes an error, handled just like a
     * failed request. Otherwise the registerLogin flag is stored on the SubUser before it is
     * handed to the listener.
     */
    final void fetchSubUsers(Activity activity, boolean fromToken, LoginListener listener, boolean registerLogin) {
        ApiClient.getApiService().getSubList(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<SubUser>() {
                    @Override
                    public void onMainThreadSuccess(Call<SubUser> call, SubUser subUser) {
                        super.onMainThreadSuccess(call, subUser);
                        ArrayList<SubUserInfo> users = subUser.getSubUsers();
                        if (users == null || users.isEmpty()) {
                            ErrorEntity localError = ErrorHandler.toErrorEntity(new IllegalStateException("sub user is empty"));
                            ErrorHandler.showErrorDetail(activity, localError);
                            listener.onError(fromToken, localError);
                        } else {
                            subUser.setRegisterLogin(registerLogin);
                            listener.onSubUsers(subUser);
                        }
                    }

                    @Override
                    public void onMainThreadFailure(Call<SubUser> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                        if (call.isCanceled()) {
                            return;
                        }
                        ErrorEntity localError = ErrorHandler.toErrorEntity(t);
                        ErrorHandler.showErrorDetail(activity, localError);
                        listener.onError(fromToken, localError);
                    }
                });
    }

    /**
     * Entry point for a Login obtained outside these requests. It is saved as a USERNAME account,
     * and the chain starts at the blacklist check with fromToken false and registerLogin true.
     */
    public void handleLoginSuccess(Activity activity, Login data, LoginListener listener) {
        AnalyticsTracker.getInstance().onLoginStart();
        AccountManager.saveLogin(AppState.appContext, data, AccountIdType.USERNAME);
        checkBlackList2(activity, false, listener, true);
    }

    //auth
    public void loginByAppAuth2(Activity activity, String token, LoginListener listener) {
        // The account passed on is null, so LoginResultCallback never clears a saved token for
        // this mode.
        HashMap<String, String> jsonMap = new HashMap<>();
        jsonMap.put("code", token);
        RequestBody bodyMap = RequestBody.create(MediaType.parse("application/json"), new JSONObject(jsonMap).toString());
        Call<Login> call = ApiClient.getApiService().loginByAppAuth(bodyMap);
        executeLogin(activity, LoginMode.AUTH, call, false, null, listener);
    }

    //密码登录、邮箱密码登录
    public void loginByPassword2(Activity activity, LoginMode loginMode, String username, String password, LoginListener listener) {
        // loginMode is passed through so LoginResultCallback can choose between a PHONE and a
        // USERNAME account type; the username becomes the account.
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("username", username);
        bodyMap.put("password", password);
        bodyMap.put("channel", AppState.channel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(bodyMap).toString());
        Call<Login> call = ApiClient.getApiService().loginByPassword(body);
        executeLogin(activity, loginMode, call, false, username, listener);
    }

    // 手机号登录
    public void loginByPhoneCode(Activity activity, LoginMode loginMode, String code, String mobile, String serviceToken, LoginListener listener) {
        // The game id goes in as a separate argument to loginByCode, and the mobile number becomes
        // the account.
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("mobile", mobile);
        bodyMap.put("code", code);
        bodyMap.put("service_token", serviceToken);
        bodyMap.put("channel", AppState.channel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(bodyMap).toString());
        Call<Login> call = ApiClient.getApiService().loginByCode(AppState.gameId, body);
        executeLogin(activity, loginMode, call, false, mobile, listener);
    }

    public void loginByRefreshToken(final Activity activity, final LoginMode loginMode, final String refreshToken, final String username, final LoginListener listener) {
        // This is the only entry that passes fromToken true, so the login is saved as a TOKEN
        // account, and failure codes 4010012 or 4010006 clear the saved token for username.
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("refresh_token", refreshToken);
        bodyMap.put("action", "login");
        bodyMap.put("channel", AppState.channel);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(bodyMap).toString());
        Call<Login> tokenCall = ApiClient.getApiService().refreshToken(body);
        executeLogin(activity, loginMode, tokenCall, true, username, listener);
    }

    public void registerByUsername(final Activity activity, final String username, final String password, final LoginListener listener) {
        // Unlike the other entries, no channel is sent. LoginMode.REGISTER makes
        // LoginResultCallback treat the result as a registration.
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("username", username);
        bodyMap.put("password", password);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new JSONObject(bodyMap).toString());
        Call<Login> call = ApiClient.getApiService().registerManual(body);
        executeLogin(activity, LoginMode.REGISTER, call, false, username, listener);
    }

    /**
     * Also the retry entry used by LoginRetryHandler, which passes a cloned call because a
     * Retrofit Call can be enqueued only once.
     */
    void executeLogin(Activity activity, LoginMode loginMode, Call<Login> call, boolean fromToken, String account, LoginListener listener) {
        AnalyticsTracker.getInstance().onLoginStart();
        call.enqueue(new LoginResultCallback(this, fromToken, loginMode, activity, listener, account, call));
    }

    // 单例
    public static LoginManager getInstance() {
        return LoginManagerHolder.instance;
    }

    /**
     * Holder idiom: the single instance is created the first time getInstance is called, with
     * thread-safe class initialization.
     */
    private static class LoginManagerHolder {
        private static final LoginManager instance = new LoginManager();
    }
}
