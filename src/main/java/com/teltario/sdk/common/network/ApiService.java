/*
 * Retrofit declarations of the backend's HTTP requests, grouped by feature. A method only
 * describes a request: the Call it returns is run later, either with execute(), as ExampleRun does
 * after ApiClient.getApiService(), or with enqueue and an ApiCallback. Signed-in calls take the
 * token as a TOKEN header argument. Retrofit omits that header when the token passed is null.
 * Body-taking methods receive a prebuilt RequestBody, so the caller chooses the encoding. Calls
 * typed ResponseBody leave parsing to the caller, while typed results need a converter on the
 * Retrofit instance.
 */
package com.teltario.sdk.common.network;

import com.teltario.sdk.data.Article;
import com.teltario.sdk.data.Customer;
import com.teltario.sdk.data.CustomerContact;
import com.teltario.sdk.data.ExistDialogEntity;
import com.teltario.sdk.data.FloatRedPoint;
import com.teltario.sdk.data.HighPaidUser;
import com.teltario.sdk.data.HomeRecommend;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.data.LibaoTemplate;
import com.teltario.sdk.data.Login;
import com.teltario.sdk.data.LoginDialogEntity;
import com.teltario.sdk.data.LoginNoticeInfo;
import com.teltario.sdk.data.Marquee;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.data.MinorLimit;
import com.teltario.sdk.data.MyLibao;
import com.teltario.sdk.data.Notification;
import com.teltario.sdk.data.OrdersRecord;
import com.teltario.sdk.data.PayCheck;
import com.teltario.sdk.data.RealNameSetting;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.data.RebatePayCount;
import com.teltario.sdk.data.RebateRecord;
import com.teltario.sdk.data.RebateServerOrder;
import com.teltario.sdk.data.Server;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.Time;
import com.teltario.sdk.data.TradingAccount;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.data.VoucherPlayedGame;
import com.teltario.sdk.data.WelfareRedPoint;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Backend calls, relative to https://api.backend.example/v4d5/. The access token travels in the
 * "TOKEN" header, which TokenRetryInterceptor reads back on a 401.
 * A path whose first segment holds a colon starts with "./", so that it is not read as a URL scheme.
 */
public interface ApiService {

    // ---- time, startup and config ----

    // Not signed: the interceptors skip URLs ending in "util/time".
    @GET("util/time")
    Call<Time> getTime();

    /**
     * Sends a caller-built body and returns the raw answer; nothing here fixes the body's format.
     */
    @POST("launch-records")
    Call<ResponseBody> record(@Body RequestBody body);

    @GET("game-box-channel")
    Call<ResponseBody> getGameBoxChannel();

    @POST("activations")
    Call<ResponseBody> postActive();

    /**
     * Unlike postActive, this call carries the token header.
     */
    @POST("./activations:register")
    Call<ResponseBody> postActiveRegister(@Header("TOKEN") String token);

    /**
     * Retrofit fills both path parts from the arguments and percent-encodes them, so a slash
     * inside project or logstore is escaped rather than starting a new segment.
     */
    @POST("logs/{project}/{logstore}")
    Call<ResponseBody> uploadSlsLog(@Path("project") String project, @Path("logstore") String logstore, @Body RequestBody body);

    @GET("article-classifies")
    Call<ResponseBody> getArticleClassify();

    @GET("box-download")
    Call<ResponseBody> getBoxDownloadData();

    @GET("app-packages")
    Call<ResponseBody> loadAppPackages();

    /**
     * Typed result: RealNameSetting is converted from the response, unlike the ResponseBody calls
     * around it.
     */
    @POST("real-name-settings")
    Call<RealNameSetting> realNameSettings(@Body RequestBody body);

    /**
     * platform is sent as ?platform=..., and a null platform drops the parameter.
     */
    @GET("pay-settings")
    Call<ResponseBody> checkPay(@Query("platform") String platform);

    @GET("games/{game_id}/login-notice")
    Call<LoginNoticeInfo> announce(@Path("game_id") String gameId);

    /**
     * The colon here is in the last segment, not the first, so no "./" prefix is needed.
     */
    @GET("games/{game_id}/pre-download:check")
    Call<ResponseBody> checkPreDownload(@Path("game_id") String gameId);

    @GET("games/{game_id}/pre-download")
    Call<ResponseBody> getPreDownload(@Path("game_id") String gameId);

    // ---- login and account ----

    @POST("./users:login")
    Call<Login> loginByPassword(@Body RequestBody body);

    // Sends the login code to the mobile in the body.
    @POST("./users:login-use-mobile-code")
    Call<ResponseBody> getVerifyCodeByLogin(@Query("game_id") String gameId, @Body RequestBody body);

    /**
     * Pairs with getVerifyCodeByLogin: both put game_id in the query and the mobile data in the
     * body.
     */
    @POST("./users:login-use-mobile")
    Call<Login> loginByCode(@Query("game_id") String gameId, @Body RequestBody body);

    @POST("./users:login-use-app-auth")
    Call<Login> loginByAppAuth(@Body RequestBody body);

    /**
     * No TOKEN header: everything the renewal needs travels in the body.
     */
    @POST("./users:renew")
    Call<Login> refreshToken(@Body RequestBody body);

    /**
     * ExampleRun calls this with a JSON body holding username and password and runs it
     * synchronously.
     */
    @POST("./users:register")
    Call<Login> registerManual(@Body RequestBody body);

    /**
     * Takes no arguments at all, neither body nor token.
     */
    @POST("./users:register-one-key")
    Call<ResponseBody> registerOneKey();

    /**
     * Token header only, with no body.
     */
    @POST("./users:logout")
    Call<ResponseBody> userLogout(@Header("TOKEN") String token);

    @POST("./users:check-blacklist")
    Call<ResponseBody> checkBlackList(@Header("TOKEN") String token, @Body RequestBody body);

    @POST("./users:cancel-deletion")
    Call<ResponseBody> recallDeleteUser(@Body RequestBody body);

    /**
     * Returns the whole UserInfo, whereas getUserInfoFields below asks for named keys only.
     */
    @GET("users/me")
    Call<UserInfo> getUserInfo(@Header("TOKEN") String token);

    // fields: comma-separated UserInfo keys, e.g. "mobile".
    @GET("users/me/fields")
    Call<UserInfo> getUserInfoFields(@Header("TOKEN") String token, @Query("fields") String fields);

    /**
     * Body comes first and token second, the reverse of most calls here. Retrofit binds by
     * annotation, so the order matters only to callers.
     */
    @PATCH("users/me")
    Call<ResponseBody> modifyUserData(@Body RequestBody body, @Header("TOKEN") String token);

    @POST("./users:bind-real-name")
    Call<ResponseBody> bindRealName(@Header("TOKEN") String token, @Body RequestBody body);

    // step 1 sends the code, 2 binds.
    @POST("./users:bind-mobile")
    Call<ResponseBody> bindPhone(@Header("TOKEN") String token, @Body RequestBody body, @Query("step") int step);

    // step 1 old-phone code, 2 verify it, 3 new-phone code, 4 submit the new number.
    @POST("./users:change-mobile")
    Call<ResponseBody> modifyPhone(@Header("TOKEN") String token, @Body RequestBody body, @Query("step") int step);

    // step 1 verify mobile, 2 send code, 3 verify code, 4 set the new password.
    @POST("./users:find-password")
    Call<ResponseBody> findPassword(@Query("step") int step, @Body RequestBody body);

    /**
     * change-password and set-password are separate paths with the same shape: token header plus
     * body.
     */
    @POST("./users:change-password")
    Call<ResponseBody> modifyPasswordOnlyPassword(@Header("TOKEN") String token, @Body RequestBody body);

    @POST("./users:set-password")
    Call<ResponseBody> modifyPasswordOnlyPhone(@Header("TOKEN") String token, @Body RequestBody body);

    // step 1 send code, 2 verify code, 3 set the new password.
    @POST("./users:change-password-use-mobile-code")
    Call<ResponseBody> modifyPasswordPhoneAndPassword(@Header("TOKEN") String token, @Body RequestBody body, @Query("step") int step);

    // action: start/continue/stop; stage: logging (at login) or running (in game).
    @GET("minor-limit")
    Call<MinorLimit> checkMinorLimit(@Header("TOKEN") String token, @Query("action") String action, @Query("stage") String stage);

    /**
     * Token header plus a caller-built body.
     */
    @POST("play-time-records")
    Call<ResponseBody> recordPlayTime(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * Token header only, with no body.
     */
    @POST("./members:check")
    Call<ResponseBody> checkZyMember(@Header("TOKEN") String token);

    // ---- sub-users ----

    @GET("sub-users")
    Call<SubUser> getSubList(@Header("TOKEN") String token);

    /**
     * Shares its path with getSubList; only the HTTP method separates listing from creating.
     */
    @POST("sub-users")
    Call<ResponseBody> createSub(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * sub_user_id fills the path, and the PATCH body carries only the changes.
     */
    @PATCH("sub-users/{sub_user_id}")
    Call<ResponseBody> modifySub(@Header("TOKEN") String token, @Path("sub_user_id") String subId, @Body RequestBody body);

    /**
     * Token header plus body; the answer is returned raw.
     */
    @POST("./sub-users:login")
    Call<ResponseBody> loginSub(@Header("TOKEN") String token, @Body RequestBody body);

    @GET("sub-user-events")
    Call<ResponseBody> getSubEvent(@Header("TOKEN") String token);

    // ---- pay ----

    @POST("orders")
    Call<ResponseBody> order(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * Typed PayCheck result, with the body before the token as in modifyUserData.
     */
    @POST("./orders:check")
    Call<PayCheck> payCheck(@Body RequestBody body, @Header("TOKEN") String token);

    @POST("./orders:close")
    Call<ResponseBody> postOrderCloseEvent(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * page and page_size are primitive ints, so they are always sent and can never be left out.
     * The same holds for every paged call here.
     */
    @GET("orders")
    Call<List<OrdersRecord>> getOrdersRecord(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    // ---- dialogs, float ball, home ----

    @GET("exit-dialogs")
    Call<List<ExistDialogEntity>> getExitDialog();

    // type: "content" or "image".
    @GET("login-dialogs")
    Call<List<LoginDialogEntity>> getLoginDialog(@Header("TOKEN") String token, @Query("type") String type);

    @GET("high-paid-user")
    Call<HighPaidUser> getHighPaidUser(@Header("TOKEN") String token);

    @GET("new-vouchers")
    Call<List<Voucher>> getNewVouchers(@Header("TOKEN") String token);

    @GET("marquee")
    Call<Marquee> marquee(@Header("TOKEN") String token);

    /**
     * Reading the marks is a GET here, while reporting a click is a separate POST to
     * red-point-events.
     */
    @GET("red-points")
    Call<FloatRedPoint> getRedPoints(@Header("TOKEN") String token);

    @POST("red-point-events")
    Call<ResponseBody> postClickRedPointsEvent(@Header("TOKEN") String token, @Body RequestBody body);

    /**
     * top-menu and welfare are sub-paths of red-points, each with its own typed result.
     */
    @GET("red-points/top-menu")
    Call<HomeTopMenuRedPoint> getTopMenuRedPoints(@Header("TOKEN") String token);

    @GET("red-points/welfare")
    Call<WelfareRedPoint> getWelfareRedPoints(@Header("TOKEN") String token);

    // field: voucher, libao or rebate.
    @POST("red-points/welfare:read")
    Call<ResponseBody> readWelfarePoints(@Header("TOKEN") String token, @Query("field") String field);

    /**
     * Same path as removeRebateRedPoint: GET reads the mark and DELETE clears it.
     */
    @GET("red-points/rebate")
    Call<ResponseBody> getRebateRedPoint(@Header("TOKEN") String token);

    @DELETE("red-points/rebate")
    Call<ResponseBody> removeRebateRedPoint(@Header("TOKEN") String token);

    @GET("home-recommends")
    Call<List<HomeRecommend>> getHomeRecommends(@Header("TOKEN") String token);

    /**
     * Token header only, and the answer is returned raw.
     */
    @GET("welfare-counts")
    Call<ResponseBody> getWelfareCounts(@Header("TOKEN") String token);

    // ---- customer service ----

    @GET("customer-faqs")
    Call<List<Customer>> getCustomerData();

    /**
     * No token is sent, as with getCustomerData; getCustomerQRCode below needs one.
     */
    @GET("customer-contacts")
    Call<List<CustomerContact>> getCustomerContact();

    @GET("customer-qr-code")
    Call<ResponseBody> getCustomerQRCode(@Header("TOKEN") String token);

    // ---- messages and notifications ----

    @GET("messages")
    Call<List<Message>> getMessageList(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Marks the messages named in the body; read-all below needs no body.
     */
    @POST("./messages:read")
    Call<ResponseBody> postMessageRead(@Body RequestBody body, @Header("TOKEN") String token);

    @POST("./messages:read-all")
    Call<ResponseBody> postAllMessageRead(@Header("TOKEN") String token);

    /**
     * Mirrors the message calls: a paged list, read by body, and read-all.
     */
    @GET("notifications")
    Call<List<Notification>> getNotificationList(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    @POST("./notifications:read")
    Call<ResponseBody> postNotificationRead(@Body RequestBody body, @Header("TOKEN") String token);

    @POST("./notifications:read-all")
    Call<ResponseBody> postAllNotificationRead(@Header("TOKEN") String token);

    // ---- game pages ----

    // filter: sort ("time:1"/"time:-1"), "time:start", "time:end" in ms.
    @GET("games/{game_id}/servers")
    Call<List<Server>> getServers(@Path("game_id") String gameId, @QueryMap Map<String, Object> filter, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * The only games/{game_id} page call here that sends a token.
     */
    @GET("games/{game_id}/articles")
    Call<List<Article>> getArticles(@Header("TOKEN") String token, @Path("game_id") String gameId, @Query("page") int page, @Query("page_size") int pageSize);

    @GET("games/{game_id}/migrate-setting")
    Call<ResponseBody> getMigrateGameSetting(@Path("game_id") String gameId);

    /**
     * Sends no token, so this list is requested without a signed-in user.
     */
    @GET("games/{game_id}/trading-accounts")
    Call<List<TradingAccount>> getTradingAccountList(@Path("game_id") String gameId, @Query("page") int page, @Query("page_size") int pageSize);

    // ---- vouchers ----

    @GET("games/{game_id}/unused-vouchers")
    Call<List<Voucher>> getUnusedVouchers(@Header("TOKEN") String token, @Path("game_id") String gameId, @Query("page") int page, @Query("page_size") int pageSize);

    // The count is read from the X-Total-Count response header.
    @HEAD("games/{game_id}/unused-vouchers")
    Call<Void> getUnusedVoucherCount(@Header("TOKEN") String token, @Path("game_id") String gameId);

    /**
     * A null subId leaves sub_user_id out of the query.
     */
    @GET("games/{game_id}/welfare-vouchers")
    Call<List<Voucher>> getWelfareVouchers(@Header("TOKEN") String token, @Path("game_id") String gameId, @Query("sub_user_id") String subId, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * Body plus an optional sub_user_id query, with a typed Voucher returned.
     */
    @POST("./vouchers:receive")
    Call<Voucher> lingVoucher(@Header("TOKEN") String token, @Body RequestBody body, @Query("sub_user_id") String subId);

    /**
     * Posts a body yet returns a list, typed like getVoucherUsageGame.
     */
    @POST("./vouchers:played-games")
    Call<List<VoucherPlayedGame>> getVoucherPlayedGame(@Header("TOKEN") String token, @Body RequestBody body);

    // keyword may be null, which leaves it out.
    @GET("vouchers/{voucher_id}/usable-games")
    Call<List<VoucherPlayedGame>> getVoucherUsageGame(@Header("TOKEN") String token, @Path("voucher_id") String voucherId, @Query("keyword") String keyword, @Query("page") int page, @Query("page_size") int pageSize);

    // ---- libao (gift packs) ----

    @GET("games/{game_id}/my-libaos")
    Call<List<MyLibao>> getLibaos(@Header("TOKEN") String token, @Path("game_id") String gameId, @Query("page") int page, @Query("page_size") int pageSize);

    // The count is read from the X-Total-Count response header.
    @HEAD("games/{game_id}/my-libaos")
    Call<Void> getLibaoCount(@Header("TOKEN") String token, @Path("game_id") String gameId);

    /**
     * Token header, with sub_user_id left out when subId is null.
     */
    @GET("games/{game_id}/libaos")
    Call<List<Libao>> getLibaoList(@Header("TOKEN") String token, @Path("game_id") String gameId, @Query("sub_user_id") String subId);

    /**
     * Sends no token.
     */
    @GET("games/{game_id}/libao-templates")
    Call<List<LibaoTemplate>> getLibaoTemplate(@Path("game_id") String gameId);

    /**
     * The colon is only in the last segment, and the first one is a plain "libaos", so no "./"
     * prefix is needed. libao_id is percent-encoded into the path.
     */
    @POST("libaos/{libao_id}:receive")
    Call<ResponseBody> lingLibao(@Path("libao_id") String libaoId, @Header("TOKEN") String token, @Query("sub_user_id") String subId);

    // ---- rebate ----

    @GET("games/{game_id}/rebate-configs")
    Call<List<RebateConfig>> getRebateData(@Header("TOKEN") String token, @Path("game_id") String gameId);

    // Keyed by section: single_day_single_recharge, single_day_total_recharge, ... other.
    @GET("games/{game_id}/rebate-activities")
    Call<Map<String, List<RebateActivity>>> getRebateActivity(@Header("TOKEN") String token, @Path("game_id") String gameId, @Query("sub_user_id") String subId);

    /**
     * The argument order differs from the path order. Retrofit fills the path by name, so the
     * rebate id still lands after rebate-activities/.
     */
    @GET("games/{game_id}/rebate-activities/{rebate_config_id}")
    Call<RebateActivity> getRebateActivityDetail(@Path("rebate_config_id") String rebateId, @Header("TOKEN") String token, @Path("game_id") String gameId, @Query("sub_user_id") String subId);

    /**
     * Here the game id comes before the rebate id, the reverse of getRebateActivityDetail, so
     * callers must match each method's own order.
     */
    @GET("games/{game_id}/rebate-activities/{rebate_config_id}/pay-count")
    Call<RebatePayCount> getRebatePayCount(@Header("TOKEN") String token, @Path("game_id") String gameId, @Path("rebate_config_id") String rebateId, @Query("sub_user_id") String subId);

    /**
     * Same four arguments in the same order as getRebatePayCount, with the answer returned raw.
     */
    @GET("games/{game_id}/rebate-activities/{rebate_config_id}/order-date")
    Call<ResponseBody> getRebateOrderDateRange(@Header("TOKEN") String token, @Path("game_id") String gameId, @Path("rebate_config_id") String rebateId, @Query("sub_user_id") String subId);

    // Server name -> role names.
    @GET("games/{game_id}/rebate-activities/{rebate_config_id}/server-roles")
    Call<HashMap<String, List<String>>> getRebateServerRole(@Header("TOKEN") String token, @Path("game_id") String gameId, @Path("rebate_config_id") String rebateId, @Query("sub_user_id") String subId);

    /**
     * Same argument order as getRebatePayCount, with a typed list returned.
     */
    @GET("games/{game_id}/rebate-activities/{rebate_config_id}/server-orders")
    Call<List<RebateServerOrder>> getRebateServerOrder(@Header("TOKEN") String token, @Path("game_id") String gameId, @Path("rebate_config_id") String rebateId, @Query("sub_user_id") String subId);

    /**
     * Body before token; the answer is returned raw.
     */
    @POST("rebate-records")
    Call<ResponseBody> applyUserRebate(@Body RequestBody body, @Header("TOKEN") String token);

    @GET("rebate-records")
    Call<List<RebateRecord>> getRebateRecord(@Header("TOKEN") String token, @Query("page") int page, @Query("page_size") int pageSize);

    /**
     * rebate_record_id fills the path and is percent-encoded by Retrofit.
     */
    @GET("rebate-records/{rebate_record_id}")
    Call<RebateRecord> getRebateRecordDetail(@Header("TOKEN") String token, @Path("rebate_record_id") String rebateId);
}
