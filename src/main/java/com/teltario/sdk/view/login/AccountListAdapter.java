/*
 * Binds the shared account list into dropdown rows, each showing a phone number or an account
 * name, and forwards row taps to the listener. A row's delete button first asks for confirmation.
 * On confirm, the account is removed from AccountManager and from the list, the rows refresh, and
 * only then is the listener told.
 */
package com.teltario.sdk.view.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseAdapter;
import com.teltario.sdk.common.utils.AccountManager;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.dialog.DialogFactory;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter<AccountViewHolder> {

    public interface AccountActionListener {
        void onAccountSelected(AccountInfo info);
        void onAccountRemoved(AccountInfo info);
    }

    /**
     * The same list object the caller holds, so removals here change the caller's list too.
     */
    private final ArrayList<AccountInfo> accounts;
    private final AccountActionListener listener;

    public AccountListAdapter(Context context, ArrayList<AccountInfo> accounts, AccountActionListener listener) {
        super(context);
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutLoginExpand = ResourceUtils.getLayoutId(context, "teltario_login_expand_item");
        View itemView = inflater.inflate(layoutLoginExpand, parent, false);
        return new AccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        final AccountInfo info = accounts.get(position);
        String phone = info.getPhone(), desc = info.getAccount();
        // Falls back to the account name unless the phone is non-empty and getMobile is true.
        if (!TextUtils.isEmpty(phone) && info.getMobile()) {
            desc = phone;
        }
        holder.contentText.setText(desc);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountSelected(info);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAccount(info);
            }
        });
    }

    private void removeAccount(final AccountInfo info) {
        // Nothing changes unless the dialog's confirm button is pressed; the message asks whether
        // to delete the account from the login records.
        DialogFactory.createCommonDialog(context, "在登录记录中删除该账号?", "取消", "确定", null, new DialogFactory.ConfirmListener() {
            @Override
            public void onConfirm() {
                AccountManager.removeAccount(info.getAccount());
                // The entry leaves the list before the listener is called, so the listener reads
                // the new size.
                accounts.remove(info);
                notifyDataSetChanged();
                listener.onAccountRemoved(info);
            }
        });
    }
}
