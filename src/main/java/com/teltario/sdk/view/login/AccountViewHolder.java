/*
 * Holds a dropdown row's text and delete views, looked up by resource names resolved at runtime;
 * the fields are package-private so the adapter can bind them directly.
 */
package com.teltario.sdk.view.login;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    final TextView contentText;
    final ImageView deleteButton;

    public AccountViewHolder(View itemView) {
        super(itemView);
        contentText = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_login_expand_item_content"));
        deleteButton = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_login_expand_item_delete"));
    }
}
