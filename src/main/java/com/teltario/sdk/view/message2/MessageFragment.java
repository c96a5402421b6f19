/*
 * Hosts the paged message list. It supplies the base list fragment with its content view,
 * presenter and adapter, and implements the presenter's view callbacks. One MessagePresenter
 * serves both as the page loader and as the item click listener. Unread changes reach the parent
 * only when it is the message-package MessageFragment, and detail requests open the message
 * through LinkRouter.
 */
package com.teltario.sdk.view.message2;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.Message;

public class MessageFragment extends BaseListFragment<MessagePresenter.MessageView, Message, MessagePresenter>
        implements MessagePresenter.MessageView {

    @Override
    protected View createContentView(LayoutInflater inflater) {
        int viewId = ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_message");
        // A null root means the layout_* attributes on the layout's root element are not applied
        // at inflation.
        return inflater.inflate(viewId, null, false);
    }

    @Override
    public void notifyUnreadChanged(boolean loadAll) {
        Fragment fragment = getParentFragment();
        // Under any other parent, or with no parent, the unread change is dropped.
        if (!(fragment instanceof com.teltario.sdk.view.message.MessageFragment)) {
            return;
        }
        ((com.teltario.sdk.view.message.MessageFragment) fragment).markMessagesRead(loadAll);
    }

    public void markAllRead(boolean loadAll) {
        // If no presenter exists yet, the request is ignored rather than queued.
        if (presenter == null) {
            return;
        }
        presenter.markAllRead(loadAll);
    }

    @Override
    protected MessagePresenter createPresenter() {
        return new MessagePresenter(this);
    }

    @Override
    protected BaseListAdapter<Message> createAdapter(Context context) {
        // The adapter keeps the presenter reference it gets here, so presenter must already be
        // assigned when this runs.
        return new MessageAdapter(context, presenter, presenter);
    }

    @Override
    public void showMessageDetail(Message message) {
        // Without a root view there is no Context to route from, so the click is dropped.
        if (rootView == null) {
            return;
        }

        LinkRouter.routeDefault(rootView.getContext(), message);
    }
}
