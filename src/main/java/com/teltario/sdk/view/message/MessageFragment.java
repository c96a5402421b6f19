package com.teltario.sdk.view.message;

import android.app.Fragment;
import android.view.View;

import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.base.BaseTabFragment;
import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.HomeTopMenuRedPoint;
import com.teltario.sdk.view.notification.NotificationFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Message centre: a messages tab and a notifications tab. Each tab title carries a red point for
 * unread items, which the child lists update through markMessagesRead and markNotificationsRead.
 */
@FragmentTag(tag = "message_menu_tag")
public class MessageFragment extends BaseTabFragment {
    private static final String MESSAGE_TITLE = "消息";
    private static final String NOTIFICATION_TITLE = "通知";

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("消息中心");
        // The menu marks every item of the tab on show as read.
        setMenuText("全部已读");
        setMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment current = fragments.get(viewPager.getCurrentItem());
                if (current instanceof com.teltario.sdk.view.message2.MessageFragment) {
                    ((com.teltario.sdk.view.message2.MessageFragment) current).markAllRead(true);
                } else if (current instanceof NotificationFragment) {
                    ((NotificationFragment) current).markAllRead(true);
                }
            }
        });
        loadRedPoints();
    }

    @Override
    protected List<String> createTitles() {
        // Same order as createFragments.
        List<String> titles = new ArrayList<>();
        titles.add(MESSAGE_TITLE);
        titles.add(NOTIFICATION_TITLE);
        return titles;
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new com.teltario.sdk.view.message2.MessageFragment());
        fragments.add(new NotificationFragment());
        return fragments;
    }

    /**
     * With loadAll every message is read, so the red point goes at once; after a single read the
     * unread counts are fetched again.
     */
    public void markMessagesRead(boolean loadAll) {
        if (loadAll) {
            showRedPoint(MESSAGE_TITLE, false);
        } else {
            loadRedPoints();
        }
    }

    public void markNotificationsRead(boolean loadAll) {
        if (loadAll) {
            showRedPoint(NOTIFICATION_TITLE, false);
        } else {
            loadRedPoints();
        }
    }

    private void loadRedPoints() {
        ApiClient.getApiService().getTopMenuRedPoints(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<HomeTopMenuRedPoint>() {
                    @Override
                    public void onMainThreadSuccess(Call<HomeTopMenuRedPoint> call, HomeTopMenuRedPoint data) {
                        super.onMainThreadSuccess(call, data);
                        // A reply after the view is gone has no tabs to update.
                        if (rootView == null || tabContainer == null) {
                            return;
                        }
                        showRedPoint(MESSAGE_TITLE, data.getMessage() > 0);
                        showRedPoint(NOTIFICATION_TITLE, data.getNotifications() > 0);
                    }
                });
    }

    private void showRedPoint(String title, boolean show) {
        View redPoint = findTabRedPoint(title);
        if (redPoint != null) {
            redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
