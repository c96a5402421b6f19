/*
 * Holds one row's views, found by resource name, and binds a SubUserInfo to them. Binding shows
 * the name, shows a last-login marker when the sub id matches, and sets a click handler. The
 * handler logs in through the presenter or shows a toast, depending on status. checkableImage and
 * defaultHint are package-visible so that the adapter can set their checked state and listeners.
 */
package com.teltario.sdk.view.subuser;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.widget.CheckableImageView;

public class SubUserViewHolder extends RecyclerView.ViewHolder {
    private final TextView nameText;
    private final View lastLoginHint;
    /**
     * Package-visible; the adapter sets its checked state and click listener.
     */
    final CheckableImageView checkableImage;// 默认的条目
    final View defaultHint;
    private final SubUserPresenter presenter;
    private final Activity activity;

    public SubUserViewHolder(Activity activity, View itemView, SubUserPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        this.activity = activity;
        nameText = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext()
                , "teltario_sub_user_choice_item_name"));
        lastLoginHint = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext()
                , "teltario_sub_user_choice_item_last_login_hint"));
        checkableImage = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext()
                , "teltario_sub_user_choice_item_default_checkable"));
        defaultHint = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext()
                , "teltario_sub_user_choice_item_default_checkable_hint"));
    }

    public void bindData(final SubUserInfo info, String lastSubId) {
        // info.getSubId() must not be null; a null lastSubId just hides the marker, while equal
        // ids such as "a" and "a" show it.
        lastLoginHint.setVisibility(info.getSubId().equals(lastSubId) ? View.VISIBLE : View.GONE);
        nameText.setText(info.getSubName());
        nameText.requestLayout();
        // Replaced on every bind so the click always acts on the row's current info.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = info.getStatus();
                String meta = info.getMeta();
                // Only status "normal" logs in, and meta is not checked here, unlike the chooser's
                // direct-login test; no failure listener is passed.
                if ("normal".equals(status)) {
                    presenter.loginSub2(activity, info, null);
                } else if ("frozen".equals(status)) {
                    // For frozen rows a meta of "sale" gives the for-sale toast, and any other
                    // meta gives the frozen toast.
                    if ("sale".equals(meta)) {
                        ThreadUtils.getInstance().showToast(v.getContext(), "该小号在出售中，无法登录");
                    } else {
                        ThreadUtils.getInstance().showToast(v.getContext(), "该小号被冻结中，无法登录");
                    }
                } else {
                    // Any other status, null included, shows the raw status and meta in the toast.
                    ThreadUtils.getInstance().showToast(v.getContext(), "未知状态:" + status + "," + meta);
                }
            }
        });
    }

}
