/*
 * Loads the caller's sub-users, creates new ones and renames them through the API, sending the
 * session's access token with each call. The last loaded SubUser is kept as a cache. After create
 * and rename succeed, that cached list is changed in place instead of reloaded, and then pushed to
 * the view again. onStart triggers a fresh load. Every view call inside a callback is guarded by
 * isViewAttached, since a response can arrive after the view is gone.
 */
package com.teltario.sdk.view.subuser2;


import com.google.gson.Gson;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.mvp.BasePresenter;
import com.teltario.sdk.mvp.BaseView;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubUserPresenter extends BasePresenter<SubUserPresenter.SubUserView> {

    /**
     * Null until the first successful load. createSubUser and modifySubUser change its list in
     * place and both assume a load has already succeeded.
     */
    private SubUser subUser;

    public SubUserPresenter(SubUserView view) {
        super(view);
    }

    /**
     * Read by the fragment to enforce the 20-entry cap before creating.
     */
    public SubUser getSubUser() {
        return subUser;
    }

    public void loadSubUsers() {
        // Only the loading indicator depends on the view; the request is sent even when no view is
        // attached.
        if (isViewAttached()) {
            getView().showLoading();
        }
        String token = SessionManager.getInstance().getAccessToken();
        ApiClient.getApiService().getSubList(token).enqueue(new ApiCallback<SubUser>() {
            @Override
            public void onMainThreadSuccess(Call<SubUser> call, SubUser subUser) {
                super.onMainThreadSuccess(call, subUser);
                // Replaces the cache wholesale with the server's list. false means the list is not
                // scrolled.
                SubUserPresenter.this.subUser = subUser;
                if (isViewAttached()) {
                    getView().showSubUsers(SubUserPresenter.this.subUser, false);
                }
            }

            @Override
            public void onMainThreadFailure(Call<SubUser> call, Throwable throwable) {
                super.onMainThreadFailure(call, throwable);
                if (isViewAttached()) {
                    // The error view offers a retry, which calls loadSubUsers again.
                    getView().showError();
                }
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning to the screen refreshes the list.
        loadSubUsers();
    }

    public void createSubUser(String note) {
        // Builds the body {"note": note} through JSONObject so the note text is escaped; a note of
        // abc becomes {"note":"abc"}.
        HashMap<String, String> subRequest = new HashMap<>();
        subRequest.put("note", note);
        JSONObject loginRequest = new JSONObject(subRequest);
        String requestRaw = loginRequest.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestRaw);
        ApiClient.getApiService().createSub(SessionManager.getInstance().getAccessToken(), body).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ThreadUtils.getInstance().showToast(SubUserPresenter.this.context, "创建失败");
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject jsonObject) {
                super.onMainThreadSuccess(call, jsonObject);
                try {
                    // A msg of RESUBMIT is treated as a repeated request: only a toast is shown
                    // and the cache is left unchanged.
                    if (jsonObject.has("msg") && "RESUBMIT".equals(jsonObject.getString("msg"))) {
                        ThreadUtils.getInstance().showToast(SubUserPresenter.this.context, "操作太快了~");
                    } else {
                        // Any other response is parsed as a whole into one SubUserInfo and
                        // appended to the cached list. showSubUsers with true then scrolls to this
                        // new last row.
                        subUser.getSubUsers().add(new Gson().fromJson(jsonObject.toString(), SubUserInfo.class));
                        if (isViewAttached()) {
                            getView().showSubUsers(subUser, true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The endpoint path is passed as a label so the report shows which call
                    // returned unexpected JSON.
                    ErrorReporter.getInstance().reportJsonError(e, "/sub-users", jsonObject);
                }
            }
        });
    }

    /**
     * subId is final so the callback can match it against the cached entries.
     */
    public void modifySubUser(final String subId, String note) {
        HashMap<String, String> subRequest = new HashMap<>();
        subRequest.put("note", note);
        JSONObject loginRequest = new JSONObject(subRequest);
        String requestRaw = loginRequest.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestRaw);
        ApiClient.getApiService().modifySub(SessionManager.getInstance().getAccessToken(), subId, body).enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                super.onMainThreadFailure(call, t);
                ThreadUtils.getInstance().showToast(SubUserPresenter.this.context, "修改失败");
            }

            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject jsonObject) {
                super.onMainThreadSuccess(call, jsonObject);
                try {
                    // The displayed name is taken from the response's name field, not from the
                    // note that was sent.
                    String name = jsonObject.getString("name");
                    // Linear search by subId: the first match is renamed and redrawn, then the
                    // method returns. If nothing matches, nothing is redrawn.
                    for (SubUserInfo subUserInfo : subUser.getSubUsers()) {
                        if (subId.equals(subUserInfo.getSubId())) {
                            subUserInfo.setSubName(name);
                            if (isViewAttached()) {
                                getView().showSubUsers(subUser, false);
                            }
                            return;
                        }
                    }
                } catch (JSONException e) {
                    ErrorReporter.getInstance().reportJsonError(e, "/sub-users/{sub_user_id}", jsonObject);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds only the list callback to BaseView; showLoading and showError, also called above, come
     * from BaseView.
     */
    public interface SubUserView extends BaseView {
        void showSubUsers(SubUser subUser, boolean changeToLast);
    }
}
