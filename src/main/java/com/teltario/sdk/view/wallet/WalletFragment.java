/*
 * Shows a wallet screen with four counts (coin, score, voucher and libao) that WalletPresenter
 * loads, and opens the related pages when their rows are tapped. The presenter drives it through
 * showLoading, showError and showWallet. Each of these leaves exactly one of the loading, error
 * and content views visible. Tapping the error view retries the whole load. Returning from the
 * coin page with request code 111 reloads as well, so any counts changed there are shown.
 */
package com.teltario.sdk.view.wallet;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltario.sdk.annotation.FragmentTag;
import com.teltario.sdk.common.utils.AppUtils;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.DeepLinkNavigator;
import com.teltario.sdk.data.Wallet;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.dialog.GhostDialogs;
import com.teltario.sdk.download.DownloadDialog;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.wallet.libao.LibaoFragment;
import com.teltario.sdk.view.voucher.VoucherListFragment;
import com.teltario.sdk.view.web.WebFragment;

/**
 * 我的钱包
 */
@FragmentTag(tag = "wallet_menu_tag")
public class WalletFragment extends BaseFragment<WalletPresenter> implements WalletPresenter.WalletView, View.OnClickListener {

    /**
     * contentContainer holds the four count rows and is hidden while the loading or error state is
     * shown.
     */
    private View contentContainer;
    private TextView coinView, scoreView, voucherView, libaoView;

    private View coinContainer, scoreContainer, voucherContainer, libaoContainer;
    private View loadingView, errorView;
    private View scoreHintView;

    /**
     * Looks the layout up by name through ResourceUtils and inflates it without a parent and
     * without attaching it.
     */
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_wallet"), null, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code passed when onClick opens the coin page; other results are left
        // to the superclass call above.
        if (requestCode == 111) {
            // 子页面返回后重新加载钱包数据
            presenter.loadWallet();
        }
    }

    /**
     * Views are compared by identity with the stored fields, so only the six views registered in
     * initViews reach a branch; any other view falls through every branch and nothing happens.
     */
    @Override
    public void onClick(View v) {
        if (v == coinContainer) {
            MainDialogManager.getInstance().addFragmentForResult(v.getContext(), getFragmentManager(), WebFragment.createCoinPage(), 111);
        } else if (v == scoreContainer) {
            // Score tap: when AppUtils.isAnyAppInstalled returns true the explanatory dialog is
            // shown, otherwise the download dialog.
            if (AppUtils.isAnyAppInstalled(v.getContext())) {
                showScoreDialog(v.getContext());
            } else {
                DownloadDialog.showDownloadDialog(v.getContext());
            }
        } else if (v == voucherContainer) {
            MainDialogManager.getInstance().addFragment(v.getContext(), getFragmentManager(), new VoucherListFragment());
        } else if (v == errorView) {
            presenter.loadWallet();
        } else if (v == scoreHintView) {
            DeepLinkNavigator.openCoinCenter(v.getContext());
        } else if (v == libaoContainer) {
            MainDialogManager.getInstance().addFragment(v.getContext(), getFragmentManager(), new LibaoFragment());
        }
    }

    @Override protected WalletPresenter createPresenter() {
        return new WalletPresenter(this);
    }

    /**
     * Every id is resolved by name through ResourceUtils, and the six clickable views get this
     * fragment as their listener, which routes their taps through onClick.
     */
    @Override protected void initViews(View view) {
        super.initViews(view);
        setTitle("我的钱包");

        contentContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_content_container"));
        coinView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_coin"));
        scoreView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_score"));
        voucherView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_voucher"));
        libaoView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_libao"));
        coinContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_coin_container"));
        scoreContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_score_container"));
        voucherContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_voucher_container"));
        libaoContainer = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_libao_container"));
        loadingView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_loading"));
        errorView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_piece_error"));
        scoreHintView = view.findViewById(ResourceUtils.getIdId(view.getContext(), "teltario_wallet_score_hint"));

        coinContainer.setOnClickListener(this);
        scoreContainer.setOnClickListener(this);
        voucherContainer.setOnClickListener(this);
        libaoContainer.setOnClickListener(this);
        errorView.setOnClickListener(this);
        scoreHintView.setOnClickListener(this);
    }

    /**
     * showLoading, showError and showWallet each set all three state views, so whatever the call
     * order, only the state from the last call is visible.
     */
    @Override public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override public void showError() {
        loadingView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter calls this only after coin, score, voucher and libao have all been set on the
     * same Wallet. The texts are filled before the content container is made visible.
     */
    @Override public void showWallet(Wallet wallet) {
        coinView.setText(String.valueOf(wallet.getCoin()));
        scoreView.setText(String.valueOf(wallet.getScore()));
        voucherView.setText(String.valueOf(wallet.getVoucher()));
        libaoView.setText(String.valueOf(wallet.getLibao()));

        loadingView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * The confirm listener opens the coin center through the context taken from the tapped view,
     * which matches what tapping the score hint view does.
     */
    private void showScoreDialog(final Context context) {
        GhostDialogs.showCommonDialogWithCallbacks(this,
                "积分是云帆游戏平台提供的福利，可直接用于游戏充值（支持在所有BT版福利游戏内使用）。积分可在 云帆百宝箱App 免费领取，开通省钱卡更有4倍积分返还。",
                "关闭", "我要领积分", null, new DialogFactory.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        DeepLinkNavigator.openCoinCenter(context);
                    }
                });
    }


}
