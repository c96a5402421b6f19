/*
 * Hosts the SDK's main panel as a full-screen dialog that sizes itself by orientation and fills
 * itself from the page list kept by MainDialogManager. onViewCreated installs the navigation
 * fragment, then either replays the pages already in the manager's list or adds a
 * HomeStatusFragment as the first page. onStart and onConfigurationChanged both call
 * adjustWindowLayout, so sizing is reapplied whenever the dialog starts or rotates. The back key
 * is routed to the newest page in that list, and dismissal hands control back to the manager
 * through resetMainDialog.
 */
package com.teltario.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.BaseFragment2;
import com.teltario.sdk.base.SoftInputDialogFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.home.HomeStatusFragment;

import java.util.List;

/**
 * 用于显示{@link HomeFragment}的{@link android.app.DialogFragment}。
 */

public class MainDialog extends SoftInputDialogFragment {

    @Override
    protected int getStyleRes() {
        return ResourceUtils.getStyleId(getActivity(), "teltario_main_dialog_transparent");
    }

    /**
     * 调整窗口布局的位置及大小。
     */
    public void adjustWindowLayout() {
        // Nothing happens until both the dialog's window and the host activity exist.
        Window window = null;
        Activity activity = null;
        Dialog dialog = getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
            activity = getActivity();
        }
        if (window != null && activity != null) {

            // Zeroing the decor padding lets the panel sit flush against the edge chosen below.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);

            // getLayoutId returns the fragment container's id, so the container, not the window,
            // receives the computed size.
            View dialogView = window.findViewById(getLayoutId(activity));

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

            LinearLayout.LayoutParams layoutParams;
            int orientation = getResources().getConfiguration().orientation;
            // Portrait: the window spans the full width and docks to the bottom, and the container
            // is 1.17 times as tall as wide, e.g. widthPixels 1080 gives (int) 1263.6, so 1080 ×
            // 1263.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int width = displayMetrics.widthPixels;
                int height = (int) (width * 1.17f);
                layoutParams = new LinearLayout.LayoutParams(width, height);

                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                window.setGravity(Gravity.BOTTOM);

                int id = ResourceUtils.getStyleId(activity, "teltario_main_dialog_bottom_style");
                window.setWindowAnimations(id);
            } else {
                // Landscape: the container is a square whose side is the screen height, e.g.
                // heightPixels 1080 gives 1080 × 1080, and the window docks to the start edge.
                int height = displayMetrics.heightPixels;
                int width = height;
                layoutParams = new LinearLayout.LayoutParams(width, height);
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                window.setGravity(Gravity.START);
                int id = ResourceUtils.getStyleId(activity, "teltario_main_dialog_left_style");
                window.setWindowAnimations(id);
            }

            dialogView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The sizes chosen for the previous orientation no longer fit after rotation, so they are
        // recomputed.
        adjustWindowLayout();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window dialogWindow = dialog.getWindow();
        // FLAG_TRANSLUCENT_STATUS only exists from API 19 (KITKAT).
        if (dialogWindow != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Cancelling by an outside tap also ends in onDismiss and resetMainDialog.
        dialog.setCanceledOnTouchOutside(true);
        // Back goes to the newest page first: it may handle it itself, or close unless it is the
        // only page. Otherwise the dialog is cancelled as usual.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
                // Only the release of the back key is intercepted, and only when the list's last
                // element (the newest page) is a BaseFragment2; everything else returns false to
                // the dialog's own handling.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP
                        || stack.isEmpty() || !(stack.get(stack.size() - 1) instanceof BaseFragment2)) {
                    return false;
                }
                BaseFragment2 topFragment = (BaseFragment2) stack.get(stack.size() - 1);
                // A true result means the page consumed the key itself.
                if (topFragment.onBackPressed()) {
                    return true;
                }
                if (stack.size() > 1) {
                    topFragment.handleBackClick();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int id = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_main_dialog");
        return inflater.inflate(id, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the manager's dialog reference is reset here; its page list survives, so a dialog
        // later shown through showMainDialog alone replays those pages in onViewCreated.
        super.onDismiss(dialog);

        //重置
        MainDialogManager.getInstance().resetMainDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so sizing is applied here.
        adjustWindowLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = view.getContext();
        FragmentManager mainFragmentManager = getChildFragmentManager();
        addNavigationFragment(context, mainFragmentManager);

        // restoreFragments returns true only when the list already held pages; the default page is
        // added with clearStack true, emptying the child back stack and the list first.
        if (!MainDialogManager.getInstance().restoreFragments(context, mainFragmentManager)) {
            //如果之前存在Fragment则恢复之前现场，不存在则加载默认Fragment
            MainDialogManager.getInstance().addFragment(context, mainFragmentManager,
                    new HomeStatusFragment(), true);
        }

        int id = ResourceUtils.getIdId(context, "teltario_navigation_close");
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss also works after the activity has saved its state;
                // onDismiss then resets the manager.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected int getLayoutId(Context context) {

        return ResourceUtils.getIdId(context, "teltario_fragment_container");
    }

    private void addNavigationFragment(Context context, FragmentManager mainFragmentManager) {
        int navigationContainerId = ResourceUtils.getIdId(context, "teltario_navigation_container");

        FragmentTransaction transaction = mainFragmentManager.beginTransaction();
        // replace, not add, keeps a single navigation fragment across repeated onViewCreated
        // calls, under the tag getNavigationFragment searches for; since it is never put on the
        // back stack, popping pages leaves it in place.
        transaction.replace(
                navigationContainerId,
                new HomeFragment(),
                "MAIN_NAVIGATION_TAG"
        );
        transaction.commitAllowingStateLoss();
    }

}
