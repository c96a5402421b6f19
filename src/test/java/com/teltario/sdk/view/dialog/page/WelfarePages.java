package com.teltario.sdk.view.dialog.page;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.wallet.WalletFragment;

import org.json.JSONObject;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * What the welfare, wallet and rebate tests share: the pages of the main dialog as a player reaches
 * them, their views by resource name, and the backend state a player's other actions leave.
 */
public final class WelfarePages {
    private WelfarePages() {
    }

    /** A new player logged in; the ball then shows the hint of the welfare it has. */
    public static Activity player(String username) throws Exception {
        Activity activity = SdkTestSupport.initSdk(new SdkTestSupport.Events());
        SdkTestSupport.logIn(activity, username);
        return activity;
    }

    /** Taps the ball while its hint shows: the hint's page opens in the main dialog. */
    public static void tapHint(Activity activity) {
        View ball = SdkTestSupport.ball(activity);
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_right"));
        SdkTestSupport.waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.getText().length() > 0);
        SdkTestSupport.tap(ball);
    }

    /** The wallet, from the main dialog's menu: the ball's hint opens the dialog first. */
    public static WalletFragment wallet(Activity activity) {
        tapHint(activity);
        page(WelfareFragment.class);
        click(MainDialogManager.getInstance().getNavigationFragment().getView(), "teltario_home_wallet_container");
        WalletFragment wallet = page(WalletFragment.class);
        SdkTestSupport.waitFor(() -> view(wallet.getView(), "teltario_wallet_content_container").getVisibility() == View.VISIBLE);
        return wallet;
    }

    /** A finger drags the list up by the distance and lets go without a fling. */
    public static void drag(View list, int distance) {
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int moved = 20; moved <= distance; moved += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + moved, MotionEvent.ACTION_MOVE, x, y - moved, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 1000, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + distance + 1000, MotionEvent.ACTION_UP, x, y - distance, 0));
        SdkTestSupport.idle(100);
    }

    /** Waits until the newest page of the main dialog is one of this class, with its view. */
    @SuppressWarnings("unchecked")
    public static <T extends BaseFragment> T page(Class<T> type) {
        SdkTestSupport.waitFor(() -> {
            List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
            BaseFragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            return type.isInstance(top) && top.getView() != null;
        });
        List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
        return (T) stack.get(stack.size() - 1);
    }

    public static <T extends View> T view(View root, String idName) {
        T view = root.findViewById(ResourceUtils.getIdId(root.getContext(), idName));
        assertNotNull(idName, view);
        return view;
    }

    public static String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    public static void click(View root, String idName) {
        assertTrue(idName, view(root, idName).performClick());
        SdkTestSupport.idle(100);
    }

    /** Lays the window of the view out again, so a list binds the rows it scrolled to. */
    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    /** Scrolls the list to the row whose view of this id reads the text; waits for it. */
    public static View row(RecyclerView list, String idName, String text) {
        View[] found = new View[1];
        SdkTestSupport.waitFor(() -> {
            for (int p = 0; p < list.getAdapter().getItemCount() && found[0] == null; p++) {
                ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(p, 0);
                layout(list);
                View child = list.getLayoutManager().findViewByPosition(p);
                View named = child == null ? null : child.findViewById(ResourceUtils.getIdId(list.getContext(), idName));
                if (named instanceof TextView && text.contentEquals(((TextView) named).getText())) {
                    found[0] = child;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The welfare centre's tab; a tap on it shows that tab's page. */
    public static View tab(WelfareFragment welfare, int index) {
        return ((ViewGroup) view(welfare.getView(), "teltario_tab_container")).getChildAt(index);
    }

    /** Taps the tab and gives its page's view. */
    public static View pageOf(WelfareFragment welfare, int index) {
        assertTrue(tab(welfare, index).performClick());
        SdkTestSupport.waitFor(() -> welfare.getFragments().get(index).getView() != null);
        return welfare.getFragments().get(index).getView();
    }

    /** The ghost dialog shown over the main dialog's pages that holds a view of this id, or null. */
    public static View ghostDialog(BaseFragment page, String idName) {
        View view = page.getView().getRootView().findViewById(ResourceUtils.getIdId(page.getActivity(), idName));
        return view != null && view.isShown() ? view : null;
    }

    /** The ghost dialog's root (the backdrop) that holds the view. */
    public static ViewGroup dialogRoot(View inDialog) {
        View view = inDialog;
        while (!"FRAGMENT_GHOST_TAG".equals(view.getTag())) {
            view = (View) view.getParent();
        }
        return (ViewGroup) view;
    }

    private static String json(Object... pairs) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json.toString();
    }

    private static RequestBody body(Object... pairs) throws Exception {
        return RequestBody.create(MediaType.parse("application/json"), json(pairs));
    }

    /** The player claims a voucher elsewhere (in the game box app). */
    public static void claimVoucher(String voucherId) throws Exception {
        ApiClient.getApiService().lingVoucher(SessionManager.getInstance().getAccessToken(),
                body("voucher_id", voucherId, "game_id", AppState.gameId), SessionManager.getInstance().getSubUserInfo().getSubId()).execute();
    }

    /** The player claims a gift pack elsewhere; gives its code. */
    public static String claimLibao(String libaoId) throws Exception {
        return new JSONObject(ApiClient.getApiService().lingLibao(libaoId, SessionManager.getInstance().getAccessToken(),
                SessionManager.getInstance().getSubUserInfo().getSubId()).execute().body().string()).getString("code");
    }

    /** The player pays an order in the game, on this server and role; the payment succeeds. */
    public static void paidOrder(double amount, String server, String role) throws Exception {
        String reply = ApiClient.getApiService().order(SessionManager.getInstance().getAccessToken(),
                body("cp_amount", String.valueOf(amount), "server_name", server, "role_name", role, "game_id", AppState.gameId)).execute().body().string();
        SdkTestSupport.backend().markPaid(new JSONObject(reply).getString("order"));
    }
}
