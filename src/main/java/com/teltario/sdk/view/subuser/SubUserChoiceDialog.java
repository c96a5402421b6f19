/*
 * Replaces the given Activity's content with a chooser listing the main account's sub-users. The
 * constructor also registers the chooser as the ProxyActivity's bridge so that it receives back
 * presses. At construction it decides, from the entry point's flags, the session and the last
 * sub-user's status, whether to keep the list on screen, to log straight into a sub-user, or to
 * show a status dialog. The presenter is created first and shared with the adapter and every row
 * holder. The presenter calls back through onSubUserAdded, dismissHint and loginSubUser.
 * popupWindow holds the one-time auto-login hint bubble, which several actions close.
 */
package com.teltario.sdk.view.subuser;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.base.ProxyBridge;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.network.MainThreadJsonCallBack;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.common.utils.PrefsHelper;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.d.session.ErrorReporter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.data.SubUserSettings;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.dialog.SubUserStatusDialogs;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubUserChoiceDialog extends ProxyBridge implements SubUserPresenter.SubUserView {
    /**
     * Preference key for the hint bubble; a stored true, or no value, means the bubble has not
     * been shown yet.
     */
    private static String hintShownKey = "SHOW_AUTO_HINT_KEY";
    private final Activity activity;
    private final View container;
    private final TextView accountText;
    private final TextView phoneText;
    private final View switchAccountView;
    private final View addView;
    private final View hintView;

    private final RecyclerView subUserList;
    private final SubUserAdapter adapter;
    /**
     * True only when opened through showSwitch; the constructor then logs into the session's
     * current sub-user, and back presses are swallowed.
     */
    private final boolean switchMode;
    private SubUserPresenter presenter;
    private PopupWindow popupWindow;

    /**
     * All work happens here; the static entry points keep no reference, so the instance lives on
     * through its listeners and the proxy bridge.
     */
    private SubUserChoiceDialog(Activity activity, final SubUser user
            , boolean switchMode, boolean autoLogin) {
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).getProxyActivityGhost().setProxyBridge(this);
        }
        this.activity = activity;
        this.switchMode = switchMode;
        // Must run before the adapter is built, because the adapter passes this presenter on to
        // every row holder.
        createPresenter(user);
        activity.setContentView(ResourceUtils.getLayoutId(activity, "teltario_activity_sub_user_choice"));
        container = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_sub_user_choice_container"));
        accountText = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_sub_user_choice_account"));
        phoneText = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_sub_user_choice_phone"));
        switchAccountView = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_sub_user_choice_switch_account"));
        hintView = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_sub_user_choice_hint"));
        subUserList = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_sub_user_choice_list"));
        addView = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_sub_user_choice_add"));
        subUserList.setLayoutManager(new FixLinearLayoutManager(activity));
        adapter = new SubUserAdapter(activity, presenter);
        adapter.setUser(user);
        subUserList.setAdapter(adapter);
        // The name and phone labels are filled only when a saved account exists for the logged-in
        // username.
        AccountInfo accountInfo = AccountManager.findAccount(SessionManager.getInstance().getLogin().getUser().getUsername());
        if (accountInfo != null) {
            accountText.setText(SessionManager.getInstance().getLogin().getUser().getUsername());
            String phone = accountInfo.getPhone();
            if (!TextUtils.isEmpty(phone)) {
                // Shows the phone number masked inside full-width parentheses, and only when it is
                // non-empty.
                phoneText.setText("（" + TextHelper.maskPhone(phone) + "）");
            }
        }
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHint();
                // Leaving for another account clears any auto-login choice first.
                UserSession.getInstance().setAutoLogin(false);
                LoginTabController.openPasswordLogin(activity);
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the cap of 20 against the current size of this user's sub-user list; at
                // 20 or more a toast is shown instead of the create dialog.
                if (user.getSubUsers().size() >= 20) {
                    ThreadUtils.getInstance().showToast(activity, "小号上限20个，请先回收小号");
                } else {
                    showCreateDialog(activity);
                }
            }
        });
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.showSubHelp(v.getContext());
            }
        });
        SubUserSettings settings = user.getSubUserSettings();

        // May be null; status and meta are then null, which makes normal false.
        SubUserInfo subUserInfo = settings.getLastSubUser();
        String status = subUserInfo != null ? subUserInfo.getStatus() : null;
        String meta = subUserInfo != null ? subUserInfo.getMeta() : null;
        boolean cancelAutoLogin = settings.isCancelAutoLogin();
        boolean isFirstLogin = SessionManager.getInstance().getLogin().getUser().isFirstLogin();
        // A sub-user counts as normal only with status "normal" and empty meta, so "frozen" with
        // meta "sale" does not.
        boolean normal = "normal".equals(status) && TextUtils.isEmpty(meta);
        boolean isAutoLogin = UserSession.getInstance().isAutoLogin();

        // Outside switch mode the list stays on screen when autoLogin is set, when the settings
        // cancel auto-login, or for a returning user without auto-login whose last sub-user is
        // normal. Pending events load only when autoLogin is false. Every other case falls
        // through: for example show() for a returning user with auto-login on, no cancel and a
        // normal last sub-user logs straight in.
        if (!switchMode && (autoLogin || cancelAutoLogin
                || !isFirstLogin && !isAutoLogin && normal)
                ) {
            if (!autoLogin) {
                loadSubUserEvents();
            }
        } else {
            if (switchMode) {
                // In switch mode the session's current sub-user replaces the last one from the
                // settings. If it is null, the settings values are kept and a message is reported.
                SubUserInfo tempSubUser = UserSession.getInstance().getSubUser();
                if(tempSubUser != null){
                    subUserInfo = tempSubUser;
                    normal = "normal".equals(tempSubUser.getStatus()) && TextUtils.isEmpty(tempSubUser.getMeta());
                }else{
                    Reporter.captureMessage("switch subUser status, switch data is null");
                }
            }
            // 小号状态正常时直接登录，否则弹出状态提示
            if (normal) {
                // Hides the list while logging in; the failure listener shows it again, and on
                // success the flow continues in loginSubUser.
                container.setVisibility(View.GONE);
                presenter.loginSub2(activity, subUserInfo, new SubUserPresenter.LoginFailureListener() {
                    @Override
                    public void onFailure() {
                        container.setVisibility(View.VISIBLE);
                    }
                });
            } else if (subUserInfo != null) {
                // If there is no sub-user at all, nothing is shown here and the list stays
                // visible.
                SubUserStatusDialogs.showStatusDialog(activity, subUserInfo, null);
            }
        }
        // 列表可见时只弹出一次自动登录提示气泡
        if (container.getVisibility() == View.VISIBLE && PrefsHelper.getBoolean2(hintShownKey, true)) {
            showAutoHint(hintView);
            PrefsHelper.putBoolean2(hintShownKey, false);
        }
    }

    private void loadSubUserEvents() {
        // Asks for pending sub-user events using the session's access token; the callback runs on
        // the main thread.
        Call<ResponseBody> call = ApiClient.getApiService().getSubEvent(SessionManager.getInstance().getAccessToken());
        call.enqueue(new MainThreadJsonCallBack() {
            @Override
            public void onMainThreadSuccess(Call<ResponseBody> call, JSONObject response) {
                super.onMainThreadSuccess(call, response);
                try {
                    JSONArray events = response.getJSONArray("events");
                    // getJSONArray throws when "events" is missing, so that case goes to the catch
                    // block and is reported, not to this return.
                    if (events == null || events.length() == 0) {
                        return;
                    }
                    Type type = new TypeToken<List<SubUserInfo>>() {
                    }.getType();
                    List<SubUserInfo> list = new Gson().fromJson(events.toString(), type);
                    // Walks the events from last to first and shows one status dialog each, e.g.
                    // three events show dialogs for indexes 2, 1 and 0 in that order.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        SubUserInfo info = list.get(i);
                        SubUserStatusDialogs.showStatusDialog(activity, info, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorReporter.getInstance().reportJsonError(e, "/sub-user-events", response);
                }
            }
        });
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true in both modes, so back presses never reach the activity; outside switch
        // mode they open password login.
        if (!switchMode) {
            dismissHint();
            LoginTabController.openPasswordLogin(activity);
        }
        return true;
    }

    /**
     * Opens the chooser with autoLogin set, which keeps the list on screen outside switch mode and
     * skips loading events.
     */
    public static void showAutoLogin(Activity activity, final SubUser user) {
        new SubUserChoiceDialog(activity, user, false, true);
    }

    /**
     * Opens in switch mode, which logs into the session's current sub-user when it is normal.
     */
    public static void showSwitch(Activity activity, final SubUser user) {
        new SubUserChoiceDialog(activity, user, true, false);
    }

    /**
     * Opens with both flags off, so the session and settings state alone decide between list and
     * direct login.
     */
    public static void show(Activity activity, final SubUser user) {
        new SubUserChoiceDialog(activity, user, false, false);
    }

    private void createPresenter(SubUser user) {
        // The presenter keeps this view and the same SubUser object; attachContext gives it the
        // context it uses for toasts and errors.
        presenter = new SubUserPresenter(this, user);
        presenter.attachContext(activity);
    }

    @Override
    public void onSubUserAdded(SubUser user) {
        // Rebinds from the updated user, then scrolls to count - 1, the index of the sub-user the
        // presenter has just appended.
        adapter.setUser(user);
        RecyclerView.LayoutManager layoutManager = subUserList.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int count = adapter.getItemCount();
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(count - 1, Integer.MIN_VALUE);
        }
    }

    private void showAutoHint(View anchor) {
        int id = ResourceUtils.getLayoutId(activity, "teltario_auto_login_hint_window");
        View hint = LayoutInflater.from(activity).inflate(id, null, false);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissHint();
            }
        });
        // The bubble is 209dp wide, converted to pixels, and wraps its height; PaintDrawable(0)
        // gives it a transparent background.
        popupWindow = new PopupWindow(hint, DensityUtils.dip2px(hint.getContext(), 209.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new PaintDrawable(0));
        // Placed below the anchor, shifted 40dp right and 20dp down.
        popupWindow.showAsDropDown(anchor, DensityUtils.dip2px(hint.getContext(), 40.0F), DensityUtils.dip2px(hint.getContext(), 20.0F));
    }

    @Override
    public void dismissHint() {
        // Does nothing when no hint bubble has been created.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void loginSubUser(SubUser mainUser, SubUserInfo subUser, String lastSubName) {
        // Hands the finished login to the session manager, together with the name of the sub-user
        // used before.
        SessionManager.getInstance().onLoginSuccess(activity, mainUser, subUser, lastSubName);
    }

    private void showCreateDialog(final Context context) {
        DialogFactory.InputListener listener = new DialogFactory.InputListener() {
            @Override
            public void onInput(String text) {
                // The note goes to the presenter as entered; a new row appears only after the
                // server answers.
                presenter.createSubUser(text);
            }
        };
        DialogFactory.showSubUserDialog(context, "创建小号", "", "小号备注（最多8个字）"
                , "取消", "确定", null, listener);
    }
}
