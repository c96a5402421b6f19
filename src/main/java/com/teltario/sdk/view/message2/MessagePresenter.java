/*
 * Loads pages of messages for the current session and handles row clicks. Any click marks the
 * message read on the server, and a button click also asks the view to show the detail. Local read
 * state in the shared items list changes only after the server reports success; the list is then
 * shown again and the view is told that unread state changed. markAllRead does the same for every
 * loaded item and, when loadAll is set, also sends event 112 to HomeFragment through
 * MainDialogManager. The access token is read from SessionManager for each request.
 */
package com.teltario.sdk.view.message2;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Message;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.message.MessageItemListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class MessagePresenter extends BasePagingPresenter<MessagePresenter.MessageView, Message>
        implements MessageItemListener<Message> {

    public MessagePresenter(MessageView view) {
        super(view);
    }

    @Override
    protected Call<List<Message>> fetchPage(int page, int pageSize) {
        // page and pageSize are passed through unchanged, and the token is fetched again for every
        // page.
        return ApiClient.getApiService().getMessageList(
                SessionManager.getInstance().getAccessToken(), page, pageSize);
    }

    @Override
    public void onSecondaryAction(Message message) {
        // The read request is only enqueued here, so the detail opens without waiting for the
        // server's reply.
        markMessageRead(message);
        if (isViewAttached()) {
            getView().showMessageDetail(message);
        }
    }

    @Override
    public void onPrimaryAction(Message message) {
        markMessageRead(message);
    }

    private void markMessageRead(final Message message) {
        // An already-read message sends no request; any other status, including null, does.
        if ("read".equals(message.getStatus())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The body is a one-field JSON object keyed by notification_id holding the message id.
        params.put("notification_id", message.getId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().postMessageRead(requestBody, SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody data) {
                        super.onMainThreadSuccess(call, data);
                        // If the view detached while the request was in flight, the local item
                        // keeps its old status.
                        if (!isViewAttached()) {
                            return;
                        }

                        // Matching by id rather than by reference also updates an equal message
                        // held as a different object after a reload; message.getId() must not be
                        // null.
                        for (Message item : items) {
                            if (message.getId().equals(item.getId())) {
                                item.setStatus("read");
                                // The redraw and unread callback happen only on a match; if the
                                // message is no longer in items, nothing is refreshed.
                                getView().showData(items);
                                getView().notifyUnreadChanged(false);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * Unlike the single-item path, this sends the request without checking any local status.
     */
    public void markAllRead(final boolean loadAll) {
        ApiClient.getApiService().postAllMessageRead(SessionManager.getInstance().getAccessToken())
                .enqueue(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onMainThreadFailure(Call<ResponseBody> call, Throwable t) {
                        super.onMainThreadFailure(call, t);
                    }

                    @Override
                    public void onMainThreadSuccess(Call<ResponseBody> call, ResponseBody data) {
                        super.onMainThreadSuccess(call, data);
                        if (isViewAttached()) {
                            // Every loaded item is set to read, whatever its status; pages not yet
                            // loaded are not touched locally.
                            for (Message item : items) {
                                item.setStatus("read");
                            }
                            getView().showData(items);
                            getView().notifyUnreadChanged(true);
                        }
                        // Checked outside the attach test, so the event is sent even when the view
                        // has gone.
                        if (loadAll) {
                            MainDialogManager.getInstance().sendEvent(HomeFragment.class, 112, null);
                        }
                    }
                });
    }

    /**
     * loadAll is false after a single-item change and true after markAllRead.
     */
    public interface MessageView extends PagingView<Message> {
        void showMessageDetail(Message message);
        void notifyUnreadChanged(boolean loadAll);
    }
}
