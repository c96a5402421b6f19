/*
 * Shows the sub-user rows and marks the row whose sub id matches the last-used one. It also tracks
 * at most one checked row, and that row drives the session's auto-login flag. setUser supplies the
 * data and triggers a full rebind, and getItemCount reports zero until it has been called. Clicks
 * on a row's checkbox or its hint both go through selectItem.
 */
package com.teltario.sdk.view.subuser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseAdapter;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.UserSession;
import com.teltario.sdk.helper.Reporter;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;

import java.util.ArrayList;

/**
 * RecyclerView 自定义适配器
 */
public class SubUserAdapter extends BaseAdapter<SubUserViewHolder> {
    private final Activity activity;
    private final SubUserPresenter presenter;
    /**
     * Null until setUser runs; getItemCount treats null as an empty list.
     */
    private ArrayList<SubUserInfo> subUsers;
    /**
     * Compared with each row's sub id in bindData, so null simply hides every last-login marker.
     */
    private String lastSubId;
    private final int defaultIndex = -1;
    /**
     * Index of the single checked row, or -1 when no row is checked.
     */
    private int selectedIndex = defaultIndex;// 选择的小号

    public SubUserAdapter(Activity activity, SubUserPresenter presenter) {
        super(activity);
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void onBindViewHolder(final SubUserViewHolder holder, final int position) {
        holder.bindData(subUsers.get(position), lastSubId);
        holder.checkableImage.setChecked(position == selectedIndex);
        // The checkbox and its hint share one toggle path; these listeners are replaced on every
        // rebind, so they always carry the current position.
        holder.checkableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(holder, position);
            }
        });
        holder.defaultHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(holder, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (subUsers != null) {
            return subUsers.size();
        }
        return 0;
    }

    /**
     * 设置subUser
     */
    public void setUser(SubUser user) {
        this.subUsers = user.getSubUsers();
        // Any null in this chain throws and is reported; lastSubId then keeps its previous value,
        // which is null on the first call.
        try {
            this.lastSubId = user.getSubUserSettings().getLastSubUser().getSubId();
        } catch (Exception e) {
            Reporter.reportException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public SubUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is looked up by name at runtime through ResourceUtils.
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_sub_user_choice_item");
        View view = inflater.inflate(layoutId, parent, false);
        return new SubUserViewHolder(activity, view
                , presenter);
    }

    private void selectItem(final SubUserViewHolder holder, final int position) {
        presenter.getView().dismissHint();
        // Flips the tapped box at once; notifyDataSetChanged then rebinds every row from
        // selectedIndex, which unchecks any other row.
        holder.checkableImage.setChecked(!holder.checkableImage.isChecked());
        // Tapping the checked row again clears the selection, e.g. selectedIndex 2 and tap row 2
        // gives -1 and auto-login off, while tapping row 4 gives 4 and auto-login on.
        if (position == selectedIndex) {
            UserSession.getInstance().setAutoLogin(false);
            selectedIndex = -1;
        } else {
            UserSession.getInstance().setAutoLogin(true);
            selectedIndex = position;
        }
        notifyDataSetChanged();
    }

}
