/*
 * Renders one sub-user row and wires up its two actions. bind first resets every view, since
 * holders are recycled, then styles the row by status. A normal entry gets a "备注" action plus
 * either the current-account marker, when its subId matches the settings' last sub-user, or a
 * switch button. A frozen entry shows a for-sale or frozen label. Tapping the status text opens
 * the rename dialog only when it reads "备注". The switch button asks for confirmation, then passes
 * the entry to SdkLoginManager.onLogout.
 */
package com.teltario.sdk.view.subuser2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.SdkLoginManager;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.dialog.GhostDialogs;

public class SubUserViewHolder extends RecyclerView.ViewHolder {

    private final TextView nameText;
    private final TextView statusText;
    private final View currentHint;
    private final View switchButton;

    /**
     * Host for the rename and switch dialogs.
     */
    private final BaseFragment activity;

    private final SubUserPresenter presenter;

    public SubUserViewHolder(View itemView, SubUserPresenter presenter, BaseFragment activity) {
        super(itemView);
        this.presenter = presenter;
        this.activity = activity;
        nameText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_sub_user_name"));
        statusText = (TextView) itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_sub_user_status"));
        currentHint = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_sub_user_current_hint"));
        switchButton = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_sub_user_switch"));
    }

    public void bind(SubUser subUser, int position) {
        // Despite their names, backgroundColor is the default text color for every row, and
        // foregroundColor is used only for the current sub-user's name.
        int foregroundColor = nameText.getResources().getColor(ResourceUtils.getColorId(nameText.getContext(), "teltario_color_222426"));
        int backgroundColor = nameText.getResources().getColor(ResourceUtils.getColorId(nameText.getContext(), "teltario_color_919499"));
        // position is within range because the adapter's count equals the size of this list.
        final SubUserInfo subUserInfo = subUser.getSubUsers().get(position);
        // Resets the text colors, status text, marker, button and background below, so a recycled
        // holder does not keep the previous row's styling.
        nameText.setTextColor(backgroundColor);
        statusText.setTextColor(backgroundColor);
        statusText.setText("");
        currentHint.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);

        nameText.setText(subUserInfo.getSubName());
        itemView.setBackground(new ColorDrawable(Color.TRANSPARENT));

        // Statuses other than normal and frozen keep the reset state: empty status text and
        // neither the marker nor the button.
        if ("normal".equals(subUserInfo.getStatus())) {
            statusText.setText("备注");
            // getSubUserSettings() is used without a null check, so a normal entry needs settings
            // present.
            SubUserInfo last = subUser.getSubUserSettings().getLastSubUser();
            // The current sub-user gets dark name text, the marker and a shadow background. It
            // gets no switch button, so it cannot be switched to again.
            if (last != null && subUserInfo.getSubId().equals(last.getSubId())) {
                nameText.setTextColor(foregroundColor);
                currentHint.setVisibility(View.VISIBLE);
                Context context = itemView.getContext();
                itemView.setBackground(context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "teltario_sub_user_shadow_item_background")));
            } else {
                switchButton.setVisibility(View.VISIBLE);
            }

        } else if ("frozen".equals(subUserInfo.getStatus())) {
            // A frozen entry with meta sale reads "出售中"; any other meta reads "冻结中".
            if ("sale".equals(subUserInfo.getMeta())) {
                statusText.setText("出售中");
            } else {
                statusText.setText("冻结中");
            }
        }
        // Listeners are replaced on every bind so they capture this row's entry. The tap acts only
        // when the label is "备注", so frozen rows ignore it.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("备注".equals(statusText.getText().toString())) {
                    // The dialog is prefilled with the part of the name after the dash, via
                    // TextHelper.
                    showEditNoteDialog(subUserInfo.getSubId(), TextHelper.getSuffixAfterDash(subUserInfo.getSubName()));
                }
            }
        });

        // Set on every row even while the button is hidden; only normal, non-current rows make it
        // visible.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchSubUser(subUserInfo);
            }
        });
    }

    private void switchSubUser(final SubUserInfo subUserInfo) {
        String name = subUserInfo.getSubName();
        try {
            // Shows the text before the first dash: abc-note gives abc, and a name with no dash
            // stays whole. The catch covers failures such as a null name, which then stays null.
            name = name.split("-")[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        GhostDialogs.showSwitchSubUserDialog(activity, name, new DialogFactory.ConfirmListener() {
            @Override
            public void onConfirm() {
                // On confirm, the chosen entry goes to SdkLoginManager.onLogout.
                SdkLoginManager.getInstance().onLogout(subUserInfo);
            }
        });
    }

    private void showEditNoteDialog(final String subId, String content) {
        // Uses the same input dialog as creation, prefilled with the current note. Confirmed text
        // goes to modifySubUser with this row's subId.
        GhostDialogs.showSubUserInputDialogWrapper(activity, "修改备注", content, "小号备注（最多8个字）", "取消", "确定",
                null, new DialogFactory.InputListener() {
                    @Override
                    public void onInput(String input) {
                        presenter.modifySubUser(subId, input);
                    }
                });
    }
}
