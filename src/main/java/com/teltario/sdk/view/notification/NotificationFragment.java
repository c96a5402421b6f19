/*
 * Hosts the paged notification list. It supplies the base list fragment with its content view,
 * presenter and adapter, and implements the presenter's view callbacks. One NotificationPresenter
 * serves both as the page loader and as the item click listener. Unread changes go to the parent's
 * markNotificationsRead only when the parent is the message-package MessageFragment. Detail
 * requests choose between a game-gift deep link and the default LinkRouter route.
 */
package com.teltario.sdk.view.notification;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.Notification;

public class NotificationFragment
        extends BaseListFragment<NotificationPresenter.NotificationView, Notification, NotificationPresenter>
        implements NotificationPresenter.NotificationView {

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int viewId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_message");
        // Uses the same content layout as the message list fragment; the null root means the
        // layout_* attributes on its root element are not applied at inflation.
        return inflater.inflate(viewId, null, false);
    }

    @Override
    public void notifyUnreadChanged(boolean loadAll) {
        Fragment fragment = getParentFragment();
        // Under any other parent, or with no parent, the unread change is dropped.
        if (!(fragment instanceof com.teltario.sdk.view.message.MessageFragment)) {
            return;
        }
        ((com.teltario.sdk.view.message.MessageFragment) fragment).markNotificationsRead(loadAll);
    }

    public void markAllRead(boolean loadAll) {
        // If no presenter exists yet, the request is ignored rather than queued.
        if (presenter == null) {
            return;
        }
        presenter.markAllRead(loadAll);
    }

    @Override
    protected NotificationPresenter createPresenter() {
        return new NotificationPresenter(this);
    }

    @Override
    public void showNotificationDetail(Notification notification) {
        // Without a root view there is no Context to route from, so the click is dropped.
        if (rootView == null) {
            return;
        }

        String gameId = notification.getGameId();
        // All four conditions must hold for the gift link. For example, gameId "g2" while
        // AppState.gameId is "g1", with scheme "sdk" and link "libao", opens the gift for g2. The
        // same game, an empty gameId or any other scheme or link falls back to the default route.
        if (!TextUtils.isEmpty(gameId) && !AppState.gameId.equals(gameId)
                && "sdk".equals(notification.getHrefScheme())
                && "libao".equals(notification.getHrefLink())) {
            DeepLinkNavigator.openGameGift(rootView.getContext(), gameId);
        } else {
            LinkRouter.routeDefault(rootView.getContext(), notification);
        }
    }

    @Override
    protected BaseListAdapter<Notification> createAdapter(Context context) {
        // The adapter keeps the presenter reference it gets here, so presenter must already be
        // assigned when this runs.
        return new NotificationAdapter(context, presenter, presenter);
    }
}
