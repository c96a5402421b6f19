/*
 * Shows the Libao list through the shared paging fragment, with LibaoPresenter as presenter and
 * LibaoAdapter as adapter, and implements the two extra view callbacks. The presenter pushes a
 * template to showTemplate, which renders it as an icon-prefixed line and makes its view visible.
 * After a successful claim the presenter calls openLibao, which copies the code and shows a
 * dialog.
 */
package com.teltario.sdk.view.libao;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.data.LibaoTemplate;
import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.widget.CenterImageSpan;

public class LibaoFragment extends BaseListFragment<LibaoPresenter.LibaoView, Libao, LibaoPresenter> implements LibaoPresenter.LibaoView {

    /**
     * Looked up in initViews, so showTemplate depends on initViews having run first; this code
     * makes it visible only in showTemplate.
     */
    private TextView templateView;

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_libao"), null, false);
    }

    @Override
    protected LibaoPresenter createPresenter() {
        return new LibaoPresenter(this);
    }

    @Override
    protected BaseListAdapter<Libao> createAdapter(Context context) {
        return new LibaoAdapter(context, presenter);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setTitle("游戏礼包");
        templateView =  view.findViewById(ResourceUtils.getIdId(view.getContext(),"teltario_libao_template"));
        recyclerView.setOnScrollListener(null);
    }

    @Override
    public void showTemplate(LibaoTemplate template) {
        int iconId = ResourceUtils.getDrawableId(templateView.getContext(), "teltario_libao_template_icon");
        String value = "兑换方式：" + template.getContent();
        SpannableString spannable = new SpannableString(value);
        // The two-space prefix gets the icon span over its first character only, so the icon takes
        // the place of that space and the second space stays as a gap before the text.
        SpannableString space = new SpannableString("  ");
        CenterImageSpan iconSpan = new CenterImageSpan(templateView.getContext(), iconId);
        space.setSpan(iconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(space);
        builder.append(spannable);
        templateView.setText(builder);
        templateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openLibao(Libao libao) {
        // 复制领取到的礼包码
        TextHelper.copyToClipboard(AppState.appContext,libao.getCode());
        // The dialog opens after the copy, so the code is already on the clipboard when it
        // appears.
        GhostDialogs.showLibaoCopyDialog(this, libao);
    }
}
