/*
 * Shows one server opening as a name and a time label whose wording depends on how close the
 * opening is. For today's time it can add a relative part, in minutes under an hour or in whole
 * hours under four hours. It says "after" when upcoming is true and "ago" when it is false.
 * Tomorrow and other days get a plain date or time. Each bind resets the padding before choosing
 * the label, because holders are recycled.
 */
package com.teltario.sdk.view.server;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.Server;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameView;
    private final TextView timeView;
    private final boolean upcoming;
    private final View contentContainer;

    public ServerViewHolder(View itemView, boolean upcoming) {
        super(itemView);
        this.upcoming = upcoming;
        contentContainer = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_server_item_content_container"));
        nameView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_server_item_name"));
        timeView = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_server_item_time"));
    }

    /**
     * server.getTime() is passed to DateUtils and new Date, so it is used as milliseconds.
     */
    public void bind(Server server) {
        nameView.setText(server.getName());
        long timestamp = server.getTime();

        long now = System.currentTimeMillis();
        long delta;
        SimpleDateFormat dateFormat;

        int normalPadding = DensityUtils.dpToPx(contentContainer.getContext(), 8.0F);
        int finePadding = DensityUtils.dpToPx(contentContainer.getContext(), 2.0F);

        // Resets to normal padding on every bind, so a recycled holder that showed a long relative
        // label does not keep the tightened right padding.
        contentContainer.setPadding(normalPadding, 0, normalPadding, 0);

        if (DateUtils.isToday(timestamp)) {
            if (upcoming) {
                delta = timestamp - now;
                // With delta of 25.9 minutes, integer division gives "（25分钟后）". A delta of zero or
                // less means the time has already passed, so the label falls to the plain "今天
                // HH:mm".
                if (0 < delta && delta < 60 * 60 * 1000) {
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (delta / (60 * 1000)) + "分钟后）");
                    // 字很多，需要收紧右侧padding
                    contentContainer.setPadding(normalPadding, 0, finePadding, 0);
                } else if (0 < delta && delta < 60 * 60 * 1000 * 4) {
                    // Whole hours are floored: 2 h 50 min gives "（2小时后）". The added text has no
                    // ASCII letters, so SimpleDateFormat copies it literally.
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (delta / (60 * 60 * 1000)) + "小时后）");
                    // 字很多，需要收紧右侧padding
                    contentContainer.setPadding(normalPadding, 0, finePadding, 0);
                } else {
                    dateFormat = new SimpleDateFormat("今天 HH:mm");
                }
            } else {
                // For past listings the sign flips; a time later today gets no relative part.
                delta = now - timestamp;
                if (0 < delta && delta < 60 * 60 * 1000) {
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (delta / (60 * 1000)) + "分钟前）");
                    // 字很多，需要收紧右侧padding
                    contentContainer.setPadding(normalPadding, 0, finePadding, 0);
                } else if (0 < delta && delta < 60 * 60 * 1000 * 4) {
                    dateFormat = new SimpleDateFormat("今天 HH:mm（" + (delta / (60 * 60 * 1000)) + "小时前）");
                    // 字很多，需要收紧右侧padding
                    contentContainer.setPadding(normalPadding, 0, finePadding, 0);
                } else {
                    dateFormat = new SimpleDateFormat("今天 HH:mm");
                }
            }
        } else {
            // Subtracting one day and testing isToday detects a time that falls tomorrow.
            if (DateUtils.isToday(timestamp - 24 * 60 * 60 * 1000)) {
                // 明天
                dateFormat = new SimpleDateFormat("明天 HH:mm");
            } else {
                // 其他日期
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
        }
        timeView.setText(dateFormat.format(new Date(timestamp)));
    }
}
