/*
 * Renders one Libao row and decides what its action button says, looks like and does. bind picks
 * the button state first from the audit mode, then from the status string. It attaches a new click
 * listener in every branch, so a recycled holder never keeps the previous item's action. Only the
 * processing state calls LibaoPresenter.claimLibao; the others show a toast, copy a code or open a
 * deep link. Condition text starts collapsed to one line; an expand icon appears only when the
 * text wraps, and tapping the container toggles between one line and unlimited lines.
 */
package com.teltario.sdk.view.libao;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.config.AppState;
import com.teltario.sdk.data.Libao;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.widget.ShadowDrawable;

public class LibaoViewHolder extends RecyclerView.ViewHolder{
    private final TextView nameView;
    private final TextView contentView;
    private final TextView buttonView;
    private final ImageView expandIcon;
    private final TextView conditionView;
    private final View conditionContainer;
    private final View hintView;

    /**
     * Receives the claim request from the processing-state button.
     */
    private final LibaoPresenter presenter;
    /**
     * Views are looked up once here by resource name through ResourceUtils rather than by
     * generated ids, so the layout's ids must keep these names.
     */
    public LibaoViewHolder(View itemView, LibaoPresenter presenter) {
        super(itemView);
        this.presenter = presenter;
        nameView =  itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(), "teltario_libao_item_name"));
        contentView =  itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_libao_item_content"));
        buttonView =  itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_libao_item_button"));
        expandIcon =  itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_libao_item_condition_expand"));
        conditionContainer =  itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_libao_item_condition_container"));
        conditionView =  itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_libao_item_condition"));
        hintView = itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_libao_item_hint"));
        // The shadow background is applied once per holder, not per bind, because it depends only
        // on the view, never on the item.
        ShadowDrawable.setDefaultShadowDrawable(itemView.findViewById(ResourceUtils.getIdId(itemView.getContext(),"teltario_libao_item_container")));
    }

    public void bind(Libao libao) {
        nameView.setText(libao.getName());
        nameView.requestLayout();
        // Runs of whitespace, newlines included, collapse to one space, e.g. "a\n\n  b" becomes "a
        // b"; a null content clears the text so a recycled row shows nothing stale.
        if (libao.getContent()!=null){
            contentView.setText(libao.getContent().replaceAll("\\s+", " "));
        } else {
            contentView.setText("");
        }
        // The hint shows only for the zhiyue_member event type and is otherwise GONE, so it takes
        // no space.
        hintView.setVisibility("zhiyue_member".equals(libao.getEventType())? View.VISIBLE : View.GONE);
        // In manual audit mode the status switch below is skipped. unpublished or not_started give
        // the blue not-started button. Every other status, null included, gives the gray button
        // with a contact-support toast, and nothing in this branch can start a claim.
        if ("manual".equals(libao.getAuditMode())) {
            if ("unpublished".equals(libao.getStatus()) || "not_started".equals(libao.getStatus())){
                buttonView.setText("未开始");
                buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_219BFD")));
                buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_stroke"));
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadUtils.getInstance().showToast(v.getContext(),"礼包未开始");
                    }
                });
            }else {
                buttonView.setText("已领光");
                buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_919499")));
                buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_gray_stroke"));
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ThreadUtils.getInstance().showToast(v.getContext(),"礼包领完了，请联系客服");
                    }
                });
            }
        }else {
            // 礼包状态
            String status = libao.getStatus()!= null ? libao.getStatus() : "";
            // A null status becomes an empty string first because switching on a null String
            // throws; the empty string then falls to the default branch.
            switch (status) {
                case "processing":
                    // The label depends on the claim method: "sdk" gets its own label and anything
                    // else the plain one, but both claim through the presenter.
                    if ("sdk".equals(libao.getLingMethod())) {
                        buttonView.setText("专属领取");
                    }else {
                        buttonView.setText("领取");
                    }
                    buttonView.setTextColor(Color.WHITE);
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_normal"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success the presenter sets this item's status to used and
                            // refreshes the list through showData.
                            presenter.claimLibao(libao.getId());
                        }
                    });
                    break;
                // complete and customer_service share the gray style and label and differ only in
                // the toast; customer_service adds a contact-support hint.
                case "complete":
                    buttonView.setText("已领光");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_919499")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_gray_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreadUtils.getInstance().showToast(v.getContext(),"礼包领完了");
                        }
                    });
                    break;
                case "customer_service":
                    buttonView.setText("已领光");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_919499")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_gray_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreadUtils.getInstance().showToast(v.getContext(),"礼包领完了，请联系客服");
                        }
                    });
                    break;
                // over uses the same gray style with its own label and an expired toast.
                case "over":
                    buttonView.setText("已结束");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_919499")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_gray_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreadUtils.getInstance().showToast(v.getContext(),"礼包已过期");
                        }
                    });
                    break;
                // not_started and unpublished share one blue outlined button that cannot claim,
                // matching the manual-mode case.
                case "not_started":
                case "unpublished":
                    buttonView.setText("未开始");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_219BFD")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreadUtils.getInstance().showToast(v.getContext(),"礼包未开始");
                        }
                    });
                    break;
                case "used":
                    buttonView.setText("复制");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_219BFD")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String codeToCopy;
                            // For a public item in normal audit mode the shared value from
                            // getPublicCode is copied; every other case copies the item's own
                            // code, which claimLibao fills in after a claim.
                            if ( "normal".equals(libao.getAuditMode()) && "public".equals(libao.getType())) {
                                codeToCopy = libao.getPublicCode();
                            }else {
                                codeToCopy = libao.getCode();
                            }
                            // The success toast appears only when copyToClipboard returns true; a
                            // failed copy stays silent here.
                            if (TextHelper.copyToClipboard(v.getContext(),codeToCopy)){
                                ThreadUtils.getInstance().showToast(v.getContext(),"复制成功");
                            }
                        }
                    });
                    break;
                case "only_app":
                    buttonView.setText("APP领取");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_219BFD")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hands off to DeepLinkNavigator with this id and the current game id
                            // instead of claiming here.
                            DeepLinkNavigator.openLibaoDetail(v.getContext(), libao.getId(), AppState.gameId);
                        }
                    });
                    break;
                case "not_finish":
                    buttonView.setText("未达标");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_219BFD")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null event type is treated as empty so the switch reaches the
                            // generic message. zhiyue_member puts the amount into the toast, e.g.
                            // eventAmount 3 yields "V3". recharge shows the top-up-amount message.
                            String event_type = libao.getEventType() == null ? "" : libao.getEventType();
                            switch (event_type) {
                                case "zhiyue_member":
                                    ThreadUtils.getInstance().showToast(v.getContext(),"指悦会员V"+libao.getEventAmount()+"可领");
                                    break;
                                case "recharge":
                                    ThreadUtils.getInstance().showToast(v.getContext(),"未达到指定充值金额");
                                    break;
                                default:
                                    ThreadUtils.getInstance().showToast(v.getContext(),"尚未符合领取条件");
                                    break;
                            }
                        }
                    });
                    break;
                default:
                    // Any status not listed above lands here, including the empty string from a
                    // null status. The toast prints the raw status, which reads "null" in that
                    // case.
                    buttonView.setText("未知");
                    buttonView.setTextColor(itemView.getResources().getColor(ResourceUtils.getColorId(itemView.getContext(),"teltario_color_919499")));
                    buttonView.setBackgroundResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_button_gray_stroke"));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThreadUtils.getInstance().showToast(v.getContext(),"未知状态:"+libao.getStatus());
                        }
                    });
                    break;
            }
        }
        // TextUtils.isEmpty treats null and "" alike, and both hide the container with GONE.
        String condition = libao.getCondition();
        if (!TextUtils.isEmpty(condition)) {
            conditionContainer.setVisibility(View.VISIBLE);
            // Whitespace collapses as for the content. maxLines and the closed icon are reset on
            // every bind so a recycled holder never starts expanded.
            conditionView.setText("领取条件：" + condition.replaceAll("\\s+", " "));
            conditionView.setMaxLines(1);
            expandIcon.setImageResource(ResourceUtils.getDrawableId(itemView.getContext(),"teltario_libao_expand_close"));
            // The line count is read in a posted runnable, after the text has been laid out. When
            // the text fits one line the icon is INVISIBLE rather than GONE, so it keeps its
            // space.
            conditionView.post(new Runnable() {
                @Override
                public void run() {
                    if (conditionView.getLineCount() > 1) {
                        expandIcon.setVisibility(View.VISIBLE);
                    } else {
                        expandIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // The toggle reads the current maxLines: 1 means collapsed, so a tap sets
            // Integer.MAX_VALUE and the open icon, and any other value collapses back to one line.
            conditionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conditionView.getMaxLines() == 1) {
                        conditionView.setMaxLines(Integer.MAX_VALUE);
                        expandIcon.setImageResource(ResourceUtils.getDrawableId(v.getContext(),"teltario_libao_expand_open"));
                    } else {
                        conditionView.setMaxLines(1);
                        expandIcon.setImageResource(ResourceUtils.getDrawableId(v.getContext(),"teltario_libao_expand_close"));
                    }
                }
            });
        } else {
            conditionContainer.setVisibility(View.GONE);
        }
    }
}
