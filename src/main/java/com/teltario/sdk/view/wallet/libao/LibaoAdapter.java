/*
 * Adapter for the my-libao list. LibaoViewHolder binds the item rows. The footer asks for further
 * pages, and once the paging state is DONE it becomes a link that calls
 * DeepLinkNavigator.openMyLibao. The host fragment is handed to every holder so that its copy
 * dialog can be shown from that fragment.
 */
package com.teltario.sdk.view.wallet.libao;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.sdk.base.BaseFragment;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.paging.BaseListAdapter;
import com.teltario.sdk.paging.FooterViewHolder;
import com.teltario.sdk.paging.LoadAction;
import com.teltario.sdk.data.MyLibao;

public class LibaoAdapter extends BaseListAdapter<MyLibao> {

        private final BaseFragment host;
        private final LibaoPresenter presenter;

        protected LibaoAdapter(Context context, BaseFragment host, LibaoPresenter presenter) {
                super(context);
                this.host = host;
                this.presenter = presenter;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                return new LibaoViewHolder(
                        inflater.inflate(ResourceUtils.getLayoutId(context, "teltario_my_libao_item"), parent, false),
                        host);
        }

        /**
         * Tapping the footer asks the presenter for the next page by dispatching LOAD_MORE.
         */
        @Override
        protected void onFooterClick() {
                super.onFooterClick();
                presenter.dispatch(LoadAction.LOAD_MORE);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The base bind runs first, so the DONE footer text set below replaces whatever
                // text the base class may have set.
                super.onBindViewHolder(holder, position);
                if (holder instanceof LibaoViewHolder) {
                        ((LibaoViewHolder) holder).bind(items.get(position));
                } else if (holder instanceof FooterViewHolder) {
                        if (state == LoadState.DONE) {
                                // The span is measured from the end of the string. The text is 15
                                // characters long, so the span covers indices 2 to 8: the seven
                                // characters between the two-character opening word and the six
                                // trailing characters. Any edit to the text changes these offsets.
                                SpannableStringBuilder msg = new SpannableStringBuilder("前往 云帆百宝箱 查看更多礼包");
                                // 盒子名称（含两侧空格）可点击
                                msg.setSpan(new ClickableSpan() {
                                        @Override public void onClick(View widget) {
                                                DeepLinkNavigator.openMyLibao(widget.getContext());
                                        }
                                        // Keeps the default link drawing but replaces the color
                                        // and removes the underline.
                                        @Override public void updateDrawState(TextPaint paint) {
                                                super.updateDrawState(paint);
                                                paint.setColor(Color.parseColor("#219BFD"));
                                                paint.setUnderlineText(false);
                                        }
                                }, msg.length() - 13, msg.length() - 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                                footerHolder.statusText.setText(msg);
                                // LinkMovementMethod is what lets the TextView pass taps to the
                                // ClickableSpan; without it the span is drawn but does not respond
                                // to taps.
                                footerHolder.statusText.setMovementMethod(new LinkMovementMethod());
                        }
                }
        }

}
