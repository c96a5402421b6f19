/*
 * Keeps one process-wide record of the main dialog and of the pages shown in it, and routes page
 * additions and events through that record. addFragmentWithOptions either commits a page into the
 * open dialog's container or, when no dialog exists, resets the list to that page and shows a new
 * MainDialog, whose onViewCreated replays the list through restoreFragments. activeDialog is set
 * by showMainDialog and cleared only by resetMainDialog, which MainDialog calls on dismissal.
 * sendEventToFragment delivers result-style events to the navigation fragment or to matching pages
 * and their tab children.
 */
package com.teltario.sdk.view.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.TeltarioFloat;
import com.teltario.sdk.action.launch.OnboardingFlow;
import com.teltario.sdk.base.ActivityResultListener;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.base.BaseTabFragment;
import com.teltario.sdk.common.utils.LogUtils2;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.view.home.HomeStatusFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 1. MainDialog的单例对象，用于可以在程序任意位置控制MainDialog.
 * 2. Fragment的加载、管理：规定Fragment的入栈出栈方式、参数传递的规则.
 * 3. Fragment之间事件的监听，采用Activity回调的模式，直接模仿{@link android.app.Activity}.
 */

public class MainDialogManager {

    /**
     * Pages in the order they were added: index 0 is the oldest, the last element the newest.
     * Dismissal does not clear it; clearStack, clearBackStack and opening a new dialog through
     * addFragmentWithOptions do.
     */
    private final List<BaseFragment> fragmentStack = new ArrayList<>();

    /**
     * Null means no dialog is open; isDialogClosed and addFragmentWithOptions rely on that.
     */
    private MainDialog activeDialog;
    private String tag;

    private void clearStack() {
        fragmentStack.clear();
    }

    public static MainDialogManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * INSTANCE is created on the first getInstance call, and class initialisation guarantees it is
     * created once.
     */
    private static class Holder {
        private static final MainDialogManager INSTANCE = new MainDialogManager();
    }

    /**
     * show commits asynchronously, so activeDialog is set before the dialog's view exists.
     * TeltarioFloat is hidden here and shown again in resetMainDialog.
     */
    public void showMainDialog(Activity activity) {
        FragmentManager globalFM = activity.getFragmentManager();
        String mainDialogTag = "MAIN_DIALOG_TAG";
        MainDialog mainDialog = new MainDialog();
        mainDialog.show(globalFM, mainDialogTag);
        TeltarioFloat.hide();
        activeDialog = mainDialog;
    }

    public void dismissMainDialog() {
        // A non-null fragment manager means the dialog is still attached; the reference itself is
        // cleared later by resetMainDialog. The list is emptied even when nothing is dismissed.
        if (activeDialog != null && activeDialog.getFragmentManager() != null) {
            activeDialog.dismissAllowingStateLoss();
        }
        clearStack();
    }

    public MainDialog getMainDialog() {
        return activeDialog;
    }

    public HomeFragment getNavigationFragment() {
        Fragment fragment = null;
        // Null is returned when no dialog is added or the tagged fragment is not a HomeFragment.
        if (activeDialog != null && activeDialog.isAdded()) {

            FragmentManager fragmentManager = activeDialog.getChildFragmentManager();
            if (fragmentManager != null) {
                fragment = fragmentManager.findFragmentByTag("MAIN_NAVIGATION_TAG");
            }
        }
        if (fragment instanceof HomeFragment) {
            return (HomeFragment) fragment;
        } else {
            return null;
        }
    }

    public String getTag() {
        return tag;
    }

    public BaseFragment getTopFragment() {
        List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
        if (stack.isEmpty()) {
            return null;
        } else {
            // Index 0 is the oldest page; addFragmentWithOptions uses this to find a
            // HomeStatusFragment at the bottom.
            return stack.get(0);
        }
    }

    public List<BaseFragment> getFragmentStack() {
        return fragmentStack;
    }

    public boolean isDialogClosed() {
        // False from the showMainDialog call onward, even before the dialog's view exists.
        return activeDialog == null;
    }

    public void resetMainDialog() {
        activeDialog = null;
        TeltarioFloat.show();
        // Undoes the hide done in showMainDialog, then runs the pending onboarding callback.
        OnboardingFlow.runPendingCallback();
    }

    /**
     * 将{@link BaseFragment}添加至MainDialog中。
     *
     * @param fragment        要添加至MainDialog中的{@link BaseFragment}
     */
    public void addFragmentForResult(Context context, FragmentManager fragmentManager,
                                     BaseFragment fragment, int requestCode) {
        // -999 is the sentinel for no request code, so passing it is reported and the page is
        // added without a stored code.
        if (requestCode == -999) {
            Reporter.captureMessage("addFragmentToMainStackForResult must not be -999");
        }
        addFragmentWithOptions(context, fragmentManager, fragment, false, requestCode);
    }

    public void addFragment(Context context, FragmentManager fragmentManager, BaseFragment fragment) {
        addFragmentWithOptions(context, fragmentManager, fragment, false, -999);
    }

    public void addFragment(Context context, FragmentManager fragmentManager, BaseFragment fragment, boolean clearStack) {
        addFragmentWithOptions(context, fragmentManager, fragment, clearStack, -999);
    }

    public void addFragmentWithOptions(Context context, FragmentManager fragmentManager, BaseFragment fragment,
                                       boolean clearBackStack, int requestCode) {
        // Any page other than a HomeStatusFragment replaces it: popping its named entry
        // inclusively removes that transaction and every later one, and it is dropped from the
        // list.
        boolean isHomeStatus = fragment instanceof HomeStatusFragment;
        String homeTag = "HOME_LOAD_STATUS_TAG";
        if (!isHomeStatus) {
            BaseFragment topFragment = getTopFragment();
            if (topFragment instanceof HomeStatusFragment) {
                fragmentManager.popBackStack(homeTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                removeFragment(topFragment);
            }
        }

        // The new page then becomes the only one in both the back stack and the list.
        if (clearBackStack) {
            clearBackStack(fragmentManager);
        }

        // The code is merged into any existing arguments under FRAGMENT_REQUEST_CODE_KEY.
        if (requestCode != -999) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putInt("FRAGMENT_REQUEST_CODE_KEY", requestCode);
            fragment.setArguments(args);
        }

        Fragment dialogFragment = getMainDialog();
        //判断dialog是否存在
        boolean alreadyShow = dialogFragment != null;
        //dialog不存在
        if (!alreadyShow) {
            //清空堆栈
            fragmentStack.clear();
            //压入栈中
            fragmentStack.add(fragment);
            // The passed context is used when it is an activity, otherwise the page's own
            // activity.
            Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = fragment.getActivity();
            }
            //没有上下文不处理
            if (activity == null) {
                return;
            }
            //显示dialog
            showMainDialog(activity);
            // The page is not committed here: the new dialog's onViewCreated finds it in the list
            // and adds it through restoreFragments.
            return;
        }

        // A view tagged FRAGMENT_GHOST_TAG is taken out of the fragment container before the page
        // is added; while the dialog's view is not yet created, view is null and this step is
        // skipped.
        View view = dialogFragment.getView();
        if (view instanceof ViewGroup) {
            ViewGroup dialogView = (ViewGroup) view;
            View ghostView = dialogView.findViewWithTag("FRAGMENT_GHOST_TAG");
            View containerView = dialogView.findViewById(ResourceUtils.getIdId(context, "teltario_fragment_container"));
            if (ghostView != null && containerView instanceof ViewGroup) {
                ViewGroup containerGroup = (ViewGroup) containerView;
                containerGroup.removeView(ghostView);
            }
        }

        int idId = ResourceUtils.getIdId(context, "teltario_fragment_container");
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(idId, fragment);
        // Only a HomeStatusFragment gets a named back stack entry, which is what the inclusive pop
        // above searches for.
        fragmentTransaction.addToBackStack(isHomeStatus ? homeTag : null);
        fragmentTransaction.commitAllowingStateLoss();
        fragmentStack.add(fragment);
    }

    public boolean restoreFragments(Context context, FragmentManager fragmentManager) {

        int idId = ResourceUtils.getIdId(context, "teltario_fragment_container");

        // Each page gets its own transaction and back stack entry in list order, so for [A, B] B
        // ends up newest.
        if (!fragmentStack.isEmpty()) {
            for (BaseFragment fragment : fragmentStack) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(idId, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        return !fragmentStack.isEmpty();
    }

    private void clearBackStack(FragmentManager fragmentManager) {

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentStack.clear();
    }

    public void removeFragment(BaseFragment fragment) {
        fragmentStack.remove(fragment);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * 给Fragment发送事件。
     *
     * @param target      指定类型的Fragment。
     * @param requestCode 请求编码。
     * @param resultCode  结果编码。
     * @param intent      消息的数据。
     */
    public void sendEventToFragment(Class<? extends BaseFragment> target, int requestCode, int resultCode, Intent intent) {

        // A matching navigation fragment is the only receiver; isInstance is false for null, so a
        // missing one falls through.
        final ActivityResultListener navigationFragment = getNavigationFragment();
        if (target.isInstance(navigationFragment)) {
            navigationFragment.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        boolean found = false;
        //遍历所有Fragment及其子Fragment
        final List<Fragment> list = new ArrayList<>();
        // Children of any BaseTabFragment are collected too, so tabs inside a page can match.
        for (BaseFragment fragment : fragmentStack) {
            list.add(fragment);
            if (fragment instanceof BaseTabFragment) {
                BaseTabFragment tabFragment = (BaseTabFragment) fragment;
                List<Fragment> fragments = tabFragment.getFragments();
                list.addAll(fragments);
            }
        }
        // Every ActivityResultListener of the target type collected here receives the event, and
        // the error is logged only when there is none.
        for (Fragment fragment : list) {
            if (target.isInstance(fragment) && fragment instanceof ActivityResultListener) {
                ActivityResultListener listener = (ActivityResultListener) fragment;
                listener.onActivityResult(requestCode, resultCode, intent);
                found = true;
            }
        }
        if (!found) {
            LogUtils2.logError("sendEventToFragment not found =>" + target);
        }
    }

    /**
     * 给Fragment发送事件。
     *
     * @param target     指定类型的Fragment。
     * @param resultCode 结果编码。
     * @param intent     消息的数据。
     */
    public void sendEvent(Class<? extends BaseFragment> target, int resultCode, Intent intent) {
        // requestCode -1 marks an event that answers no request.
        sendEventToFragment(target, -1, resultCode, intent);
    }

    /**
     * 给Fragment发送事件。
     *
     * @param target 指定类型的Fragment。
     * @param intent 消息的数据。
     */
    public void sendEvent(Class<? extends BaseFragment> target, Intent intent) {
        sendEvent(target, Activity.RESULT_OK, intent);
    }

    /**
     * 给Fragment发送事件。
     *
     * @param target 指定类型的Fragment。
     */
    public void sendEvent(Class<? extends BaseFragment> target) {
        // The event is sent with a null intent.
        sendEvent(target, null);
    }

}
