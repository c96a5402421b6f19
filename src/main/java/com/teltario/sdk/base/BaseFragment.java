/*
 * Base for fragments shown in the dialog tracked by MainDialogManager. onCreateView takes its view
 * from createContentView, and onViewCreated then runs initViews before handleAnnotation.
 * handleAnnotation uses a FragmentTag to select the matching HomeFragment entry and, on success,
 * puts this fragment at the head of the stack list. onDestroyView asks the manager to remove the
 * fragment unless the dialog is already closed.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    public View getRootView() {
        return rootView;
    }

    /**
     * Does nothing without the annotation or a navigation fragment. The link is tried only when
     * the tag is empty, and only a true result from either select call triggers moveToTop.
     */
    public void handleAnnotation() {
        FragmentTag tagAnnotation = this.getClass().getAnnotation(FragmentTag.class);
        if (tagAnnotation == null) {
            return;
        }

        // 匹配HomeFragment的条目
        boolean handleSuccess = false;
        HomeFragment navigationFragment = MainDialogManager.getInstance().getNavigationFragment();
        if (navigationFragment != null) {
            String link = tagAnnotation.tag();
            if (!TextUtils.isEmpty(link)) {
                handleSuccess = navigationFragment.selectByTag(link, false);
            } else {
                link = tagAnnotation.link();
                if (!TextUtils.isEmpty(link)) {
                    handleSuccess = navigationFragment.selectByHref(link, false);
                }
            }
        }

        if (handleSuccess) {
            moveToTop();
        }

    }

    /**
     * Index 0 counts as the top: unless this fragment is already there, the list is cleared to
     * hold only this fragment. BaseFragment2 subclasses get onMoveToTop either way.
     */
    protected void moveToTop() {
        List<BaseFragment> stack = MainDialogManager.getInstance().getFragmentStack();
        BaseFragment topFragment = stack.isEmpty() ? null : stack.get(0);
        if (topFragment != this) {
            stack.clear();
            stack.add(this);
        }

        if(this instanceof BaseFragment2){
            ((BaseFragment2)this).onMoveToTop();
        }
    }

    protected abstract void initViews(View view);

    protected void initToolbarViews(View rootView) {
    }

    public BaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater);;
        return rootView;
    }


    protected abstract View createContentView(LayoutInflater inflater);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!MainDialogManager.getInstance().isDialogClosed()) {
            MainDialogManager.getInstance().removeFragment(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        handleAnnotation();
    }

    /**
     * Holds its fragment through a WeakReference so queued messages don't keep it alive; messages
     * arriving after it is collected are dropped.
     */
    public static class targetHandler extends Handler {
        private final WeakReference<BaseFragment> targetRef;

        public targetHandler(BaseFragment fragment) {
            this.targetRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseFragment fragment = targetRef.get();
            if (fragment != null) {
                fragment.onHandleMessage(msg);
            }
        }
    }

    /**
     * By default, messages delivered by targetHandler are ignored.
     */
    protected void onHandleMessage(Message msg) {

    }
}
