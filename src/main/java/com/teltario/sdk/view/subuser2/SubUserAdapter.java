/*
 * Displays one row for each entry in the list of the current SubUser, and shows nothing until one
 * is set. setSubUser swaps in a new SubUser and redraws every row. Each row is inflated from a
 * layout looked up by name and bound by SubUserViewHolder. The holder also receives the presenter
 * and hosting fragment, so row actions can open dialogs and send requests.
 */
package com.teltario.sdk.view.subuser2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseAdapter;
import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.data.SubUser;
import com.teltario.sdk.data.SubUserInfo;

import java.util.ArrayList;

public class SubUserAdapter extends BaseAdapter<RecyclerView.ViewHolder> {

    private final SubUserPresenter presenter;
    private final BaseFragment activity;
    /**
     * Null until setSubUser is called, and getItemCount reports 0 while it is null.
     */
    private SubUser subUser;

    public SubUserAdapter(Context context, SubUserPresenter presenter, BaseFragment activity) {
        super(context);
        this.presenter = presenter;
        this.activity = activity;
    }

    public void setSubUser(SubUser subUser) {
        // notifyDataSetChanged rebinds every visible row; there is no per-item diffing, so one
        // added or renamed entry still redraws the whole list.
        this.subUser = subUser;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Both the SubUser and its list may be null, for example before the first load, and either
        // case yields an empty list.
        if (subUser != null) {
            ArrayList<SubUserInfo> subUsers = subUser.getSubUsers();
            if (subUsers != null) {
                return subUsers.size();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The whole SubUser goes to the holder, not just the entry, because the holder compares
        // each entry against the SubUser's settings to mark the current one.
        if (holder instanceof SubUserViewHolder) {
            ((SubUserViewHolder) holder).bind(subUser, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved from its resource name at runtime, so the name must match a
        // layout in the packaged resources.
        int layoutId = ResourceUtils.getLayoutId(context, "teltario_sub_suer_item");
        View view = inflater.inflate(layoutId, parent, false);
        return new SubUserViewHolder(view, presenter, activity);
    }
}
