/*
 * Gives a fragment a toolbar. After the view is built, initToolbarViews looks up the back,
 * single-back, title, menu and container views by resource name and wires their clicks. It then
 * decides which back control to show from the fragment's place in the MainDialogManager stack.
 * Every toolbar view is optional, and each setter checks for null, so layouts lacking a piece
 * still work. Back clicks go through handleBackClick, which subclasses can veto through
 * isBackDisabled, and onMoveToTop re-runs the back-button decision when the fragment becomes the
 * top page again.
 */
package com.teltario.sdk.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.view.dialog.MainDialogManager;

import java.util.List;

public abstract class BaseFragment2 extends ResultFragment {
    private TextView titleView;
    private ImageView backButton;
    private ImageView singleBackButton;
    /**
     * Read at click time by the menu view's listener, so it may be set before or after
     * initToolbarViews runs; while it is null, menu clicks do nothing.
     */
    private View.OnClickListener menuClickListener;

    protected View toolbarContainer;
    protected TextView menuView;

    @Override
    protected void initViews(View view) {
        // Only toolbar wiring happens here, so a subclass that overrides initViews must call super
        // or its toolbar stays unwired.
        initToolbarViews(view);
    }

    @Override
    protected void initToolbarViews(View rootView) {
        Context rootContext = rootView.getContext();
        // Ids are resolved by name at run time through ResourceUtils, so findViewById gives null
        // when the inflated layout has no view with that name.
        backButton = rootView.findViewById(ResourceUtils.getIdId(rootContext, "teltario_toolbar_back"));
        titleView = rootView.findViewById(ResourceUtils.getIdId(rootContext, "teltario_toolbar_title"));
        menuView = rootView.findViewById(ResourceUtils.getIdId(rootContext, "teltario_toolbar_menu"));
        toolbarContainer = rootView.findViewById(ResourceUtils.getIdId(rootContext, "teltario_toolbar_container"));

        singleBackButton = rootView.findViewById(ResourceUtils.getIdId(rootContext, "teltario_toolbar_single_back"));
        if (menuView != null) {
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuClickListener != null) {
                        menuClickListener.onClick(view);
                    }
                }
            });
        }

        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackClick();
                }
            });
        }

        if (singleBackButton != null) {
            singleBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBackClick();
                }
            });
        }

        // Runs last, after backButton and singleBackButton are assigned, because it may hide or
        // show them.
        updateBackButton();
    }

    /**
     * Final so that every back path, both buttons included, honours isBackDisabled;
     * finishWithResult comes from ResultFragment.
     */
    public final void handleBackClick() {
        if (!isBackDisabled()) {
            finishWithResult();
        }
    }

    protected void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
    }

    protected void setMenuText(String text) {
        if (menuView != null) {
            menuView.setText(text);
        }
    }

    protected void setContainerHeight(int dpHeight) {
        if (toolbarContainer != null) {
            ViewGroup.LayoutParams layoutParams = toolbarContainer.getLayoutParams();
            // The argument is in dp and is converted to pixels for the container's display before
            // it is stored; getLayoutParams must not return null here.
            layoutParams.height = DensityUtils.dp2px(toolbarContainer.getContext(), dpHeight);
            toolbarContainer.setLayoutParams(layoutParams);
        }
    }

    /**
     * Single-back mode replaces the whole toolbar with one button: the container is hidden first,
     * then the standalone back button is shown.
     */
    private void showSingleBackButton() {
        hideToolbarContainer();
        if (singleBackButton != null) {
            singleBackButton.setVisibility(View.VISIBLE);
        }
    }

    protected void hideBackButton() {
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
    }

    protected void hideToolbarContainer() {
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(View.GONE);
        }
    }

    protected void updateBackButton() {
        List<BaseFragment> fragmentList = MainDialogManager.getInstance().getFragmentStack();
        // Index 0 of the stack is treated as the root page; an empty stack gives null, which never
        // equals this, so the argument check below still runs.
        BaseFragment rootFragment = fragmentList.isEmpty() ? null : fragmentList.get(0);

        // The root page has nothing beneath it, so its back button is hidden. Other pages switch
        // to single-back mode only when the TOOLBAR_SINGLE_BACK_KEY argument is true. No branch
        // here makes a hidden view visible again.
        if (rootFragment == this) {
            hideBackButton();
        } else if (getArguments() != null && getArguments().getBoolean("TOOLBAR_SINGLE_BACK_KEY", false)) {
            showSingleBackButton();
        }
    }

    /**
     * Returns false by default; override it to return true and handleBackClick will ignore both
     * back buttons.
     */
    public boolean isBackDisabled() {
        return false;
    }

    protected void onMoveToTop() {
        updateBackButton();
    }

    public boolean onBackPressed() {
        return false;
    }
}
