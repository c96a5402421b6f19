/*
 * Loads pages of notifications for the current session and handles row clicks. Any click marks the
 * notification read on the server, and a button click also asks the view to show the detail. Local
 * read state in the shared items list changes only after the server reports success; the list is
 * then shown again and the view is told that unread state changed. markAllRead does the same for
 * every loaded item and, when loadAll is set, also sends event 112 to HomeFragment through
 * MainDialogManager. The access token is read from SessionManager for each request.
 */
package com.teltario.sdk.view.notification;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.paging.BasePagingPresenter;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Notification;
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

public class NotificationPresenter extends BasePagingPresenter<NotificationPresenter.NotificationView, Notification>
        implements MessageItemListener<Notification> {

    public NotificationPresenter(NotificationView view) {
        super(view);
    }

    @Override
    protected Call<List<Notification>> fetchPage(int page, int pageSize) {
        // page and pageSize are passed through unchanged, and the token is fetched again for every
        // page.
        return ApiClient.getApiService().getNotificationList(
                SessionManager.getInstance().getAccessToken(), page, pageSize);
    }

    @Override
    public void onSecondaryAction(Notification notification) {
        // The read request is only enqueued here, so the detail is shown without waiting for the
        // server's reply.
        markNotificationRead(notification);
        if (isViewAttached()) {
            getView().showNotificationDetail(notification);
        }
    }

    @Override
    public void onPrimaryAction(Notification notification) {
        markNotificationRead(notification);
    }

    private void markNotificationRead(final Notification notification) {
        // An already-read notification sends no request; any other status, including null, does.
        if ("read".equals(notification.getStatus())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The body is a one-field JSON object keyed by notify_id, a different key from the one the
        // message presenter sends.
        params.put("notify_id", notification.getId());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject(params).toString());
        ApiClient.getApiService().postNotificationRead(requestBody, SessionManager.getInstance().getAccessToken())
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
                        // Matching by id rather than by reference also updates an equal
                        // notification held as a different object after a reload;
                        // notification.getId() must not be null.
                        for (Notification item : items) {
                            if (notification.getId().equals(item.getId())) {
                                item.setStatus("read");
                                // The redraw and unread callback happen only on a match; if the
                                // notification is no longer in items, nothing is refreshed.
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
        ApiClient.getApiService().postAllNotificationRead(SessionManager.getInstance().getAccessToken())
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
                            for (Notification item : items) {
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
    public interface NotificationView extends PagingView<Notification> {
        void showNotificationDetail(Notification notification);
        void notifyUnreadChanged(boolean loadAll);
    }
}
