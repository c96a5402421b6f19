/*
 * Paged my-libao screen built on BaseListFragment, which gets its presenter and adapter from the
 * two factory methods here. initViews adds only the title and a centred empty-state hint. Part of
 * that hint is a link that calls DeepLinkNavigator.openMyLibao.
 */
package com.teltario.sdk.view.wallet.libao;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.BaseListFragment;
import com.teltario.sdk.data.MyLibao;

/**
 * 我的礼包
 *
 */
public class LibaoFragment extends BaseListFragment<LibaoPresenter.LibaoView, MyLibao, LibaoPresenter>
        implements LibaoPresenter.LibaoView {

    @Override
    protected BaseListAdapter<MyLibao> createAdapter(Context context) {
        // The adapter receives this fragment as host for its row dialogs, and the presenter for
        // load-more requests.
        return new LibaoAdapter(context, this, presenter);
    }

    @Override
    protected LibaoPresenter createPresenter() {
        return new LibaoPresenter(this);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        setTitle("我的礼包");

        // The message is 27 characters long, counting the newline, so the span runs from 18 to 25.
        // That covers the seven characters just before the two-character ending. Editing either
        // line shifts these offsets.
        SpannableStringBuilder msg = new SpannableStringBuilder("暂无当前游戏可用礼包\n更多礼包可前往 云帆百宝箱 查看");
        // 盒子名称（含两侧空格）可点击
        msg.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                DeepLinkNavigator.openMyLibao(widget.getContext());
            }
            @Override public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor("#219BFD"));
                paint.setUnderlineText(false);
            }
        }, msg.length() - 9, msg.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        emptyHint.setGravity(Gravity.CENTER);
        emptyHint.setText(msg);
        emptyHint.setMovementMethod(new LinkMovementMethod());
    }

}
