/*
 * Binds one MyLibao row: a rounded game icon, the libao name, the game name and the code, a copy
 * button, and an optional line limiting the libao to one sub-user. The holder keeps the host
 * fragment only to show the confirmation dialog after a successful copy.
 */
package com.teltario.sdk.view.wallet.libao;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.ImageLoader;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.MyLibao;
import com.teltario.sdk.dialog.GhostDialogs;

public class LibaoViewHolder extends RecyclerView.ViewHolder {

        private final BaseFragment host;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView gameView;
        private final TextView codeView;
        private final View copyButton;
        private final TextView subUserView;

    /**
     * All child views are resolved by name once here and reused on every bind.
     */
    public LibaoViewHolder(View itemView, BaseFragment host) {
            super(itemView);
            this.host = host;
                iconView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_my_libao_item_icon"));
                nameView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_my_libao_item_name"));
                gameView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_my_libao_item_game"));
                codeView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_my_libao_item_code"));
                copyButton = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_my_libao_item_button"));
                subUserView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_my_libao_item_sub_user"));
        }

        /**
         * Runs on every bind of a recycled holder, so every view, including the copy listener and
         * the visibility of the sub-user line, is reset from the new item rather than left over
         * from the last one.
         */
        public void bind(final MyLibao libao) {
                ImageLoader.loadRoundedImage(iconView, libao.getGameIcon(), 6);
                nameView.setText(libao.getLibaoName());
                gameView.setText(libao.getGameName());
                codeView.setText(libao.getLibaoCode());
                // A new listener on each bind captures this item's libao, so a recycled row copies
                // its own code.
                copyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Copying happens before the dialog opens, so the code is already
                                // on the clipboard when the dialog appears; a failed copy opens none.
                                if (!TextHelper.copyToClipboard(codeView.getContext(), libao.getLibaoCode())) {
                                        return;
                                }
                                // The dialog text gives the code, the exchange instructions and a
                                // fixed reminder on three lines.
                                String msg = "礼包码：" + libao.getLibaoCode() + "\n兑换方式：" + libao.getExchangeContent()
                                        + "\n温馨提示：" + "请尽快使用";
                                GhostDialogs.showCommonTitleDialog(host, "复制成功", msg, null, "确定", null, null);
                        }
                });

                String subUserNote = libao.getSubUserNote();
                // TextUtils.isEmpty treats null and empty alike and both hide the line. For a note
                // A, the text reads 仅限“A”使用, with the note in quotes.
                if (!TextUtils.isEmpty(subUserNote)) {
                        subUserView.setText("仅限“" + subUserNote + "”使用");
                        subUserView.setVisibility(View.VISIBLE);
                } else {
                        // The line is hidden explicitly because a recycled holder may still show
                        // it from an earlier item.
                        subUserView.setVisibility(View.GONE);
                }
        }

}
