/*
 * Fetches the vouchers for the current session and, when the list is non-empty, shows them in a
 * dialog whose close button dismisses it. The onboarding callback finishes in one of three ways:
 * dismissal of the dialog, an empty list, or a failed request. The dialog builds its list with
 * VoucherAdapter and a FixLinearLayoutManager, then shows itself from the constructor.
 */
package com.teltario.sdk.dialog.voucher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltario.sdk.common.network.ApiCallback;
import com.teltario.sdk.common.network.ApiClient;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.d.session.SessionManager;
import com.teltario.sdk.data.Voucher;
import com.teltario.sdk.dialog.TransparentDialog;
import com.teltario.sdk.action.launch.OnboardingCallback;
import com.teltario.sdk.widget.FixLinearLayoutManager;

import java.util.List;

import retrofit2.Call;

public class VoucherDialog extends TransparentDialog {

    /**
     * The dismiss listener is attached before show(), so every dismissal of this dialog reaches
     * onFinished.
     */
    public VoucherDialog(Context context, List<Voucher> vouchers, OnboardingCallback callback) {
        super(context);
        View contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_voucher"), null);
        View closeView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_voucher_close"));
        RecyclerView listView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_voucher_list"));
        listView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        listView.setAdapter(new VoucherAdapter(getContext(), vouchers));

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This is the only place onFinished is called once the dialog has been created.
                callback.onFinished();
            }
        });

        show();
    }

    public static void fetchAndShow(Activity activity, OnboardingCallback callback) {
        // Requests new vouchers with the current session's access token.
        Call<List<Voucher>> fetch = ApiClient.getApiService().getNewVouchers(SessionManager.getInstance().getAccessToken());
        fetch.enqueue(new ApiCallback<List<Voucher>>() {
            @Override
            public void onMainThreadSuccess(Call<List<Voucher>> call, List<Voucher> result) {
                super.onMainThreadSuccess(call, result);
                // An empty list skips the dialog and finishes the step at once.
                if (!result.isEmpty()) {
                    new VoucherDialog(activity, result, callback);
                } else {
                    callback.onFinished();
                }
            }

            @Override
            public void onMainThreadFailure(Call<List<Voucher>> call, Throwable e) {
                super.onMainThreadFailure(call, e);
                // A failed request also finishes the step, so the onboarding flow moves on without
                // vouchers.
                callback.onFinished();
            }
        });
    }
}
