package com.teltario.sdk.view;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.sdk.SdkTestSupport;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main dialog's pages as a player reaches them: the ball, the home panel's menus, and the views
 * of the page on top.
 */
public final class MainDialogPages {

    private MainDialogPages() {
    }

    /**
     * Logs in, taps the ball and waits until the main dialog shows its home panel and a page.
     */
    public static HomeFragment openMainDialog(Activity activity, String username) throws Exception {
        SdkTestSupport.logIn(activity, username);
        View ball = SdkTestSupport.ball(activity);
        TextView hint = ball.findViewById(ResourceUtils.getIdId(activity, "teltario_float_message_hint_right"));
        SdkTestSupport.waitFor(() -> hint.getText().length() > 0);
        SdkTestSupport.tap(ball);
        MainDialogManager manager = MainDialogManager.getInstance();
        SdkTestSupport.waitFor(() -> manager.getNavigationFragment() != null && manager.getNavigationFragment().getView() != null
                && !manager.getFragmentStack().isEmpty());
        return manager.getNavigationFragment();
    }

    /**
     * Taps a menu of the home panel and waits for its page.
     */
    public static <T extends BaseFragment> T openMenu(String menuId, Class<T> page) {
        view(MainDialogManager.getInstance().getNavigationFragment(), menuId).performClick();
        return waitForPage(page);
    }

    /**
     * The newest page of the main dialog once it is of the given class and has its views.
     */
    public static <T extends BaseFragment> T waitForPage(Class<T> page) {
        List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
        SdkTestSupport.waitFor(() -> !stack.isEmpty() && page.isInstance(stack.get(stack.size() - 1))
                && stack.get(stack.size() - 1).getView() != null);
        return page.cast(stack.get(stack.size() - 1));
    }

    public static <T extends View> T view(Fragment fragment, String id) {
        return fragment.getView().findViewById(ResourceUtils.getIdId(fragment.getView().getContext(), id));
    }

    public static <T extends View> T view(View parent, String id) {
        return parent.findViewById(ResourceUtils.getIdId(parent.getContext(), id));
    }

    /**
     * Lays the list out on a phone-sized screen and returns its rows.
     */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * The text of the view with this id in each row that has one.
     */
    public static List<String> texts(RecyclerView list, String id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            TextView text = view(row, id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The titles of a tab page's tabs, in order.
     */
    public static List<String> tabTitles(Fragment page) {
        ViewGroup tabs = view(page, "teltario_tab_container");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) view(tabs.getChildAt(i), "teltario_tab_title")).getText().toString());
        }
        return titles;
    }

    /**
     * The ghost dialog shown over the main dialog's pages, or null.
     */
    public static View ghostDialog() {
        View root = MainDialogManager.getInstance().getMainDialog().getView();
        return root == null ? null : root.findViewWithTag("FRAGMENT_GHOST_TAG");
    }
}
