/*
 * Shows the saved-account list as a popup under a login form's username field, at most two 40 dp
 * rows tall. The popup, its adapter and the listener all share the one accounts list passed in, so
 * when the listener resizes or closes the popup, the adapter's removal is already reflected.
 * Picking an account fills the username and, when a token is saved, a masked password. The arrow
 * icon, the anchor background and the clear button switch on open and are restored on dismiss.
 */
package com.teltario.sdk.view.login;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.KeyboardUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.AccountInfo;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.util.ArrayList;

public class AccountDropdownHelper {

    /**
     * Returns the anchor's laid-out width in pixels, or WRAP_CONTENT while the view is still
     * unmeasured (width 0), so the popup then sizes to its content.
     */
    private static int measureWidth(View view) {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Row count is capped at two, 40 dp each: 1 account gives 40 dp, 3 or more give 80 dp, and an
     * empty list gives 0.
     */
    private static int measureHeight(Context context, ArrayList<AccountInfo> accounts) {
        float heightDp = 40 * (accounts.size() > 2 ? 2 : accounts.size());
        return DensityUtils.dpToPx(context, heightDp);
    }

    public static void showDropdown(final Context context,
                                     View anchor,
                                     final EditText editUsername,
                                     final EditText editPassword,
                                     final ImageView iconSubUserArrow,
                                     final View iconSubUserDelete,
                                     ArrayList<AccountInfo> accounts) {
        int layoutLoginExpandWindow = ResourceUtils.getLayoutId(context, "teltario_login_expand_window");
        View windowView = LayoutInflater.from(context).inflate(layoutLoginExpandWindow, null, false);
        int widthPx = measureWidth(anchor);
        int heightPx = measureHeight(context, accounts); // at most 2 rows

        final PopupWindow popupWindow = new PopupWindow(windowView, widthPx, heightPx);
        // A non-null transparent background together with focusability lets the popup close on
        // outside touches and on the back key.
        popupWindow.setBackgroundDrawable(new PaintDrawable(0));
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        KeyboardUtils.hideKeyboard(context, editUsername);
        iconSubUserArrow.setImageResource(ResourceUtils.getDrawableId(context, "teltario_login_expand_open"));
        anchor.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_login_input_expand_background"));

        RecyclerView rvAccounts = windowView.findViewById(ResourceUtils.getIdId(context, "teltario_login_expand_window_list"));
        rvAccounts.setLayoutManager(new FixLinearLayoutManager(context));
        final AccountListAdapter.AccountActionListener listener = new AccountListAdapter.AccountActionListener() {
            @Override
            public void onAccountSelected(AccountInfo info) {
                popupWindow.dismiss();
                String shownAccount = info.getPhone();
                // Same choice as the list rows: the phone is shown only when it is non-empty and
                // getMobile is true, otherwise the account name.
                if (TextUtils.isEmpty(shownAccount) || !info.getMobile()) {
                    shownAccount = info.getAccount();
                }
                editUsername.setText(shownAccount);
                String savedToken = info.getToken();
                // The saved token is kept on the password field's tag while the field shows only a
                // fixed mask; both steps are skipped when no password field was passed or no token
                // is saved.
                if (editPassword != null && !TextUtils.isEmpty(savedToken)) {
                    editPassword.setText("**********");
                    editPassword.setTag(savedToken);
                }
            }

            @Override
            public void onAccountRemoved(AccountInfo info) {
                String removedAccount = info.getPhone();
                if (TextUtils.isEmpty(removedAccount) || !info.getMobile()) {
                    removedAccount = info.getAccount();
                }
                // Clears the form only when the removed account is the one currently in the
                // username field, comparing it with the same phone-or-account text used on
                // selection.
                if (removedAccount != null && removedAccount.equals(editUsername.getText().toString())) {
                    editUsername.setText("");
                    if (editPassword != null) {
                        editPassword.setText("");
                        editPassword.setTag(null);
                    }
                }

                // The adapter has already removed the entry from this shared list, so the size
                // here is the size after removal. The last removal closes the popup and hides the
                // arrow; otherwise the popup shrinks, e.g. from 2 rows to 1 when one of two
                // accounts is left.
                if (accounts.isEmpty()) {
                    popupWindow.dismiss();
                    iconSubUserArrow.setVisibility(View.GONE);
                } else {
                    int widthPx = measureWidth(anchor);
                    int heightPx = measureHeight(context, accounts); // at most 2 rows
                    popupWindow.update(widthPx, heightPx);
                }
            }
        };
        AccountListAdapter accountListAdapter = new AccountListAdapter(context, accounts, listener);
        rvAccounts.setAdapter(accountListAdapter);
        // Runs 50 ms later: it hides the clear button and drops the popup below the anchor with a
        // vertical offset converted from -1 dp.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                iconSubUserDelete.setVisibility(View.GONE);
                popupWindow.showAsDropDown(anchor, 0, DensityUtils.dpToPxOffset(context, -1.0f));
            }
        }, 50);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The clear button comes back only while the username field still has focus and
                // text.
                if (editUsername.hasFocus() && !TextUtils.isEmpty(editUsername.getText())) {
                    iconSubUserDelete.setVisibility(View.VISIBLE);
                }
                iconSubUserArrow.setImageResource(ResourceUtils.getDrawableId(context, "teltario_login_expand_close"));
                anchor.setBackgroundResource(ResourceUtils.getDrawableId(context, "teltario_sub_user_edit_background"));
            }
        });
    }
}
