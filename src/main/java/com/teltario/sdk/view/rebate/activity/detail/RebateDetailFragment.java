/*
 * Shows the detail screen of one rebate activity, driven by a RebateDetailPresenter built from the
 * rebate id that newInstance stores in the arguments. The fragment switches among a loading view,
 * an error view and a content container as the presenter reports progress. Tapping the error view
 * retries the load. When data arrives, bindDetail fills the title, time, rules and HTML content,
 * and sets the action button's look and click behaviour from the activity status. initViews must
 * run before any show method, because those methods use the view fields it assigns.
 */
package com.teltario.sdk.view.rebate.activity.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltario.sdk.base.ActivityResultListener;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.RebateActivity;
import com.teltario.sdk.data.RebateConfig;
import com.teltario.sdk.data.RebatePayCount;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.mvp.state.Resource;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.customer.CustomerFragment;
import com.teltario.sdk.view.rebate.activity.RebateActivityFragment;
import com.teltario.sdk.view.rebate.apply.RebateApplyFragment;
import com.teltario.sdk.view.dialog.rebate.record.RebateRecordFragment;
import com.teltario.sdk.widget.webview.DWebView;

import java.util.Objects;

public class RebateDetailFragment extends BaseFragment<RebateDetailPresenter>
		implements RebateDetailPresenter.RebateDetailView, ActivityResultListener {
	/**
	 * After showLoading, showDetail or showError, exactly one of these three views is visible;
	 * showPayCount changes only loadingView.
	 */
	private View loadingView;
	private View errorView;
	private View container;

	/**
	 * createPresenter reads the id back under the same key, so build instances through this
	 * method; otherwise getArguments returns null there and createPresenter throws.
	 */
	public static RebateDetailFragment newInstance(String rebateId) {
		RebateDetailFragment fragment = new RebateDetailFragment();
		Bundle args = new Bundle();
		args.putString("REBATE_ID_KEY", rebateId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected RebateDetailPresenter createPresenter() {
		// getArguments is null unless setArguments was called, as newInstance does, so the next
		// line would throw a NullPointerException for a fragment built any other way.
		Bundle bundle = getArguments();
		String rebateId = bundle.getString("REBATE_ID_KEY");
		return new RebateDetailPresenter(this, rebateId);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(),
				"teltario_fragment_rebate_activity_detail"), null, false);
	}

	@Override
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		setTitle("返利活动详情");
		setMenuText("");
		// The number is passed on unchanged as a drawable resource id for the right end of the
		// menu view.
		setRightIcon(31);
		// The menu opens the rebate record screen as a dialog fragment through the shared
		// MainDialogManager.
		setMenuClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainDialogManager.getInstance().addFragment(v.getContext(),
						getFragmentManager(), new RebateRecordFragment());
			}
		});
		loadingView = view.findViewById(ResourceUtils.getIdId(view.getContext(), ""));
		errorView = view.findViewById(ResourceUtils.getIdId(view.getContext(),
				"teltario_piece_error"));
		container = view.findViewById(ResourceUtils.getIdId(view.getContext(),
				"teltario_rebate_activity_detail_container"));
		// Tapping the error view reruns the whole detail request, which first switches back to the
		// loading view.
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.loadDetail();
			}
		});
	}

	@Override
	public void showDetail(RebateActivity rebateActivity) {
		loadingView.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		bindDetail(rebateActivity);
	}

	@Override
	public void showError() {
		loadingView.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showPayCount(Resource<RebatePayCount> res) {
		switch (res.status) {
		case LOADING:
			loadingView.setVisibility(View.VISIBLE);
			break;
		case ERROR:
			// On ERROR this method only hides the loader; the presenter has already passed the
			// failure to ErrorHandler before building the error Resource.
			loadingView.setVisibility(View.GONE);
			break;
		case SUCCESS:
			loadingView.setVisibility(View.GONE);
			// A SUCCESS result whose data is null throws a NullPointerException here.
			RebatePayCount rebatePayCount = Objects.requireNonNull(res.data);
			float payCount = rebatePayCount.getPayCount();
			float minRecharge = rebatePayCount.getMinRecharge();
			// The pay count must strictly exceed the minimum: for example, payCount 120 with
			// minRecharge 100 reloads the detail, but payCount 100 with minRecharge 100 takes the
			// else branch and only shows the two formatted amounts in a toast.
			if (payCount > minRecharge) {
				ThreadUtils.getInstance().showToast(
						rootView.getContext(),
						"充值金额已更新，该页面刷新");
				presenter.loadDetail();
				// Sends event 333 to RebateActivityFragment, the same code that onActivityResult
				// in this class reacts to with a reload.
				MainDialogManager.getInstance().sendEvent(
						RebateActivityFragment.class, 333, null);
			} else {
				ThreadUtils.getInstance().showToast(
						rootView.getContext(),
						"" + TextHelper.formatNumber(payCount)
								+ ""
								+ TextHelper.formatNumber(minRecharge)
								+ "");
			}
			break;
		}
	}

	/**
	 * Looks up every view again from rootView on each call, so a reload rebinds the same widgets;
	 * it expects getRebateConfig to be non-null.
	 */
	private void bindDetail(RebateActivity rebateActivity) {
		final TextView titleTv = rootView
				.findViewById(ResourceUtils.getIdId(rootView.getContext(),
						"teltario_rebate_activity_detail_title"));
		TextView timeTv = rootView
				.findViewById(ResourceUtils.getIdId(rootView.getContext(),
						"teltario_rebate_activity_detail_time"));
		TextView ruleTv = rootView
				.findViewById(ResourceUtils.getIdId(rootView.getContext(),
						"teltario_rebate_activity_detail_rule"));
		WebView webView = (DWebView) rootView
				.findViewById(ResourceUtils.getIdId(rootView.getContext(),
						"teltario_rebate_activity_detail_content"));
		final TextView btnTv = rootView
				.findViewById(ResourceUtils.getIdId(rootView.getContext(),
						"teltario_rebate_activity_detail_button"));
		final TextView ruleTitle = rootView
				.findViewById(ResourceUtils.getIdId(rootView.getContext(),
						"teltario_rebate_activity_detail_rule_title"));
		final RebateConfig rebateConfig = rebateActivity.getRebateConfig();
		// A null or empty description hides both the rule text and its title. Nothing in this
		// method makes them visible again on a later bind.
		if (!TextUtils.isEmpty(rebateConfig.getDesc())) {
			ruleTv.setText(rebateConfig.getDesc());
		} else {
			ruleTv.setVisibility(View.GONE);
			ruleTitle.setVisibility(View.GONE);
		}
		timeTv.setText(rebateConfig.getPayMinuteTime());
		titleTv.setText(rebateConfig.getName());
		// content
		webView.loadDataWithBaseURL(null, rebateConfig.getContent(),
				"text/html", "utf-8", null);
		// A transparent background lets the layout behind show through the HTML; with the wide
		// viewport off, the page is laid out at the view's own width.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(false);

		// button, by activity status
		switch (rebateActivity.getStatus() == null ? "" : rebateActivity
				.getStatus()) {
		// A null status is switched as an empty string, because a switch on a null String throws a
		// NullPointerException; since no case matches that value, it goes to default.
		case "not_start":
			btnTv.setText("");
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_rebate_record_detail_btn_gray_style"));
			btnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThreadUtils.getInstance().showToast(v.getContext(), "该活动尚未开始");
				}
			});
			break;
		case "auto_issue":
			btnTv.setText("");
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_rebate_record_detail_btn_blue_style"));
			btnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThreadUtils.getInstance().showToast(
							v.getContext(),
							"该返利活动达标后将在游戏内自动发放");
				}
			});
			break;
		// Opens the apply form for this config through the dialog fragment manager that LinkRouter
		// returns for the activity, not through getFragmentManager as the other branches do.
		case "can_apply":
			btnTv.setText("");
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_add_sub_user_background"));
			btnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainDialogManager.getInstance().addFragment(
							rootView.getContext(),
							LinkRouter.getDialogFragmentManager(getActivity()),
							RebateApplyFragment.newInstance(rebateConfig));
				}
			});
			break;

		// Single-day single-recharge rebates only show a toast that no order qualifies; every
		// other type asks the presenter for the pay count, and the answer reaches showPayCount.
		case "not_reach":
			btnTv.setText("");
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_rebate_record_detail_btn_blue_style"));
			btnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String type = rebateConfig.getType();
					if ("single_day_single_recharge"
							.equals(type)) {
						ThreadUtils.getInstance().showToast(v.getContext(), "无满足申请条件的订单");
					} else {
						presenter.loadPayCount();
					}
				}
			});
			break;
		case "applied":
			btnTv.setText("");
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_rebate_record_detail_btn_blue_style"));
			btnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThreadUtils.getInstance().showToast(v.getContext(), "您已申请过该返利");
				}
			});
			break;
		// Sends the user to the customer service screen as a dialog fragment.
		case "contact_customer":
			btnTv.setText("");
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_add_sub_user_background"));
			btnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainDialogManager.getInstance().addFragment(v.getContext(),
							getFragmentManager(), new CustomerFragment());
				}
			});
			break;
		case "closed":
			btnTv.setText("");
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_rebate_record_detail_btn_gray_style"));
			btnTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThreadUtils.getInstance().showToast(v.getContext(), "该活动已经结束");
				}
			});
			break;
		// An unknown status is shown as the button text with the gray style. No click listener is
		// set here, so a listener attached by an earlier bind stays in effect.
		default:
			btnTv.setText(rebateActivity.getStatus());
			btnTv.setBackgroundResource(ResourceUtils.getDrawableId(
					btnTv.getContext(),
					"teltario_rebate_record_detail_btn_gray_style"));

		}

	}

	/**
	 * Shows the drawable at the right end of the toolbar menu view.
	 */
	private void setRightIcon(int iconResId) {
		// The menu view may be absent, in which case the icon is skipped.
		if (menuView != null) {
			menuView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconResId, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the result code is checked; any request code with result 333 reloads the detail.
		if (333 == resultCode) {
			presenter.loadDetail();
		}
	}
}
