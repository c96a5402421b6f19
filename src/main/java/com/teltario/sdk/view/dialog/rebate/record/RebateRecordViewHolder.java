/*
 * Holds the views of one rebate record row and fills them on each bind. The row shows creation
 * time, sub-user info, the rebate config name, and a status label whose text and color depend on
 * the status code. Views are looked up once in the constructor by resource name. The click
 * listener is replaced on every bind, so a recycled row always reports the record it currently
 * shows.
 */
package com.teltario.sdk.view.dialog.rebate.record;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DateFormatter;
import com.teltario.sdk.data.RebateRecord;

public class RebateRecordViewHolder
    extends RecyclerView.ViewHolder
{
    private final RebateRecordPresenter presenter;
    private final TextView timeView;
    private final TextView statusView;
    private final View detailButton;
    private final TextView subUserView;
    private final TextView titleView;

    public RebateRecordViewHolder(View itemView, RebateRecordPresenter presenter)
    {
        super(itemView);
        this.presenter = presenter;
        detailButton = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_rebate_record_detail_btn"));
        titleView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_rebate_record_title"));
        timeView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_rebate_record_time"));
        statusView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_rebate_record_status"));
        subUserView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_rebate_record_sub_user"));

    }

    public void bind(final RebateRecord record)
    {
        // Scales the record time by 1000 for DateFormatter; the long literal keeps the product in
        // long arithmetic, so 1700000000 becomes 1700000000000 instead of overflowing an int.
        long time = record.getTime() * 1000L;
        String timeStr = DateFormatter.formatDateTime(time);
        subUserView.setText(record.getRebateUserInfo());
        timeView.setText(timeStr);
        titleView.setText(record.getRebateConfig().getName());
        // A switch on a null String throws NullPointerException, so a null status is mapped to the
        // empty string and falls into the default branch.
        switch (record.getStatus() != null ? record.getStatus() : "")
        {
            case "unprocessed":
                statusView.setText("排队中");
                statusView.setTextColor(Color.parseColor("#FF9900"));
                break;
            case "submitted":
                statusView.setText("已提交");
                statusView.setTextColor(Color.parseColor("#05BC02"));
                break;
            case "barged":
                statusView.setText("已驳回");
                statusView.setTextColor(Color.parseColor("#C70101"));
                break;
            case "issued":
                statusView.setText("已发放");
                statusView.setTextColor(Color.parseColor("#219BFD"));
                break;
            // Unrecognised codes are shown as they are, in the same red used for rejected records.
            default:
                statusView.setText(record.getStatus());
                statusView.setTextColor(Color.parseColor("#C70101"));
                break;
        }
        // The time text copies whatever color the status branch chose, so both lines of a row
        // share one color.
        timeView.setTextColor(statusView.getTextColors());
        // Reassigned on every bind because holders are recycled; the captured final record is the
        // one currently displayed.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                presenter.getView().onRecordClick(record);
            }
        });
    }
}
