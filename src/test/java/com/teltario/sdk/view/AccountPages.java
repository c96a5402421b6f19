package com.teltario.sdk.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.TeltarioGameSDK;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Link;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.view.dialog.MainDialogManager;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * What the account pages' tests share: opening a page by the link the backend would send, the
 * page's views by id name, typing and clicking, and a user who signs up with a phone code.
 */
public final class AccountPages {
    private AccountPages() {
    }

    /** Routes an "sdk"/"user" link as a hint on the ball does, and waits for its page on top. */
    public static <T extends BaseFragment> T open(Activity activity, String hrefLink, Class<T> page) {
        Link link = new Gson().fromJson("{\"href_scheme\":\"sdk\",\"href_type\":\"user\",\"href_link\":\"" + hrefLink + "\"}", Link.class);
        LinkRouter.routeDefault(activity, link);
        return top(page);
    }

    /** Waits until the main dialog's newest page is of this class with its views. */
    public static <T extends BaseFragment> T top(Class<T> page) {
        SdkTestSupport.waitFor(() -> page.isInstance(newest()) && newest().getView() != null);
        return page.cast(newest());
    }

    private static BaseFragment newest() {
        List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String id) {
        return (T) root.findViewById(ResourceUtils.getIdId(root.getContext(), id));
    }

    public static void type(View root, String id, String text) {
        EditText input = view(root, id);
        input.setText(text);
    }

    public static void click(View root, String id) {
        view(root, id).performClick();
        SdkTestSupport.idle(100);
    }

    public static boolean shown(View root, String id) {
        View view = view(root, id);
        return view != null && view.isShown();
    }

    /** Waits for a toast with this text. */
    public static void toast(String text) {
        long end = System.currentTimeMillis() + 20_000;
        while (!text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())) && System.currentTimeMillis() < end) {
            SdkTestSupport.idle(50);
        }
        assertEquals(text, String.valueOf(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    public static RequestBody json(Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return RequestBody.create(MediaType.parse("application/json"), json.toString());
    }

    /** Logged in as SdkTestSupport.logIn does it, but on the phone tab: a new user who signs up by code has no password. */
    public static void logInByPhone(Activity game, String mobile) throws Exception {
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        TeltarioGameSDK.registerSDKEventReceiver(events);
        TeltarioGameSDK.login(game);
        ActivityController<Activity> page = SdkTestSupport.openedPage(game);
        ((ViewGroup) SdkTestSupport.findView(game, "teltario_login_tab_container")).getChildAt(0).performClick();
        View tab = SdkTestSupport.findView(game, "teltario_login_phone_input");
        while (!(tab.getParent() instanceof ViewPager)) {
            tab = (View) tab.getParent();
        }
        type(tab, "teltario_login_phone_input", mobile);
        click(tab, "teltario_login_phone_code_button");
        SdkTestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("验证码已发送"));
        type(tab, "teltario_login_phone_code_input", SdkTestSupport.backend().lastSmsCode());
        click(tab, "teltario_login_phone_protocol_checkbox");
        click(tab, "teltario_login_phone_login_button");
        SdkTestSupport.awaitLogin(game, events);
        TeltarioGameSDK.unregisterSDKEventReceiver(events);
        SdkTestSupport.closePage(page, game);
    }

    /** Whether the backend takes this password for the user now. */
    public static boolean passwordWorks(String username, String password) throws Exception {
        return ApiClient.getApiService().loginByPassword(json("username", username, "password", password)).execute().isSuccessful();
    }

    /** The list's rows, laid out as on a phone's screen. */
    public static List<View> rows(View root, String listId) {
        RecyclerView list = view(root, listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The ghost dialog showing over the main dialog's page. */
    public static View ghostDialog() {
        SdkTestSupport.waitFor(() -> MainDialogManager.getInstance().getMainDialog().getView().findViewWithTag("FRAGMENT_GHOST_TAG") != null);
        return MainDialogManager.getInstance().getMainDialog().getView().findViewWithTag("FRAGMENT_GHOST_TAG");
    }

    public static void assertText(String expected, View root, String id) {
        assertEquals(expected, ((TextView) view(root, id)).getText().toString());
    }
}
