/*
 * Drives the first half of password recovery on a host Activity: it replaces the content view,
 * wires the phone and code fields, and forwards button taps to FindPasswordPresenter. Tapping the
 * code button calls verifyMobile, whose result comes back through onCodeSent and starts a
 * 60-second resend countdown. Tapping next calls verifyCode, whose callback onCodeVerified opens
 * ModifyPasswordPage with the returned token. The presenter's public serviceToken is read on every
 * text change, so the validator always gets the token from the latest step. Leaving through goBack
 * detaches the presenter and cancels the timer before returning to password login.
 */
package com.teltario.sdk.view.password;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.sdk.base.OnGoBackListener;
import com.teltario.sdk.base.ProxyActivity;
import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.KeyboardUtils;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.helper.LinkRouter;
import com.teltario.sdk.view.login.LoginTabController;
import com.teltario.sdk.view.password.FindPasswordPresenter.FindPasswordView;

/**
 * 忘记密码页面
 */
public class FindPasswordPage implements OnGoBackListener, FindPasswordView, View.OnClickListener {
    /**
     * Created in initPresenter before any view work, because the text watchers and the closing
     * validation call read its serviceToken.
     */
    private FindPasswordPresenter presenter;
    private final EditText phoneInput;
    private final TextView codeButton;
    private final EditText codeInput;
    private final CheckedTextView nextButton;
    private final ImageView backButton;
    private final TextView phoneHint;
    private final View hintIcon;
    private final View codeLoading;

    private final Activity activity;

    /**
     * Total countdown length in milliseconds; with the one-second interval used below, the label
     * runs from about 59s down to 0.
     */
    private final int countdownMillis = 60 * 1000;
    private CountDownTimer countdownTimer;

    private FindPasswordPage(Activity activity) {
        // Only a ProxyActivity host gets this page as its go-back listener; on any host the
        // toolbar back button still reaches goBack through onClick.
        if (activity instanceof ProxyActivity) {
            ((ProxyActivity) activity).setOnGoBackListener(this);
        }
        this.activity = activity;
        // The presenter and timer are built before setContentView; the timer's callbacks read
        // codeButton only when they fire, after the view lookups below have run.
        initPresenter();
        initCountdownTimer();
        activity.setContentView(ResourceUtils.getLayoutId(activity, "teltario_activity_password_find"));
        phoneHint = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_find_password_phone_hint"));
        phoneInput = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_find_password_phone_input"));
        hintIcon = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_find_password_hint"));
        codeInput = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_find_password_code_input"));
        codeButton = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_find_password_code_button"));
        nextButton = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_find_password_next_button"));
        codeLoading = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_find_password_code_loading"));
        backButton =  activity.findViewById(ResourceUtils.getIdId(activity, "teltario_toolbar_back"));
        TextView titleTextView = activity.findViewById(ResourceUtils.getIdId(activity, "teltario_toolbar_title"));

        initServiceHint();

        titleTextView.setText("忘记密码");

        // Each edit of either field re-runs the validator with the presenter's current token, so
        // the next button's state follows both inputs.
        phoneInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FormValidator.validatePhoneAndCode(presenter.serviceToken, phoneInput, codeInput, nextButton);
            }
        });
        codeInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FormValidator.validatePhoneAndCode(presenter.serviceToken, phoneInput, codeInput, nextButton);
            }
        });

        backButton.setOnClickListener(this);
        hintIcon.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Runs once up front so the next button starts in the state the validator gives the
        // untouched form, before any typing.
        FormValidator.validatePhoneAndCode(presenter.serviceToken, phoneInput, codeInput, nextButton);
    }

    private void initCountdownTimer() {
        // Counts down from 60s with one tick per second; each tick keeps the button disabled and
        // shows whole seconds left, e.g. 42,700 ms left gives floor(42.7) = 42 and the text 剩余42s.
        countdownTimer = new CountDownTimer(countdownMillis, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (codeButton != null) {
                    codeButton.setText("剩余" + (int) Math.floor(millisUntilFinished / 1000.0f) + "s");
                    codeButton.setEnabled(false);
                    codeButton.setTextColor(codeButton.getResources().getColor(ResourceUtils.getColorId(codeButton.getContext(), "teltario_color_919499")));
                        }
            }

            @Override
            public void onFinish() {
                // When the countdown ends the button is re-enabled with the resend label and the
                // other color, so a new code can be requested.
                if (codeButton != null) {
                    codeButton.setText("重新发送");
                    codeButton.setEnabled(true);
                    codeButton.setTextColor(codeButton.getResources().getColor(ResourceUtils.getColorId(codeButton.getContext(), "teltario_color_219BFD")));
                }
            }
        };
    }

    private void initPresenter() {
        presenter = new FindPasswordPresenter(this);
        presenter.attachContext(activity);
    }


    private void initServiceHint() {
        String serviceHint = "如果没绑定手机，请联系客服找回密码";
        SpannableStringBuilder builder = new SpannableStringBuilder(serviceHint);
        ClickableSpan qqService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LinkRouter.openQQChat(widget.getContext(), "123456789");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link drawing state, then overrides only the color and the
                // underline.
                super.updateDrawState(ds);
                /**设置显示的文本的颜色*/
                ds.setColor(Color.parseColor("#219BFD"));
                /**设置显示的文本有无下划线*/
                ds.setUnderlineText(false);
            }
        };
        // The span runs from length−8 to length−4; the hint has 17 characters, so it covers
        // indices 9 to 12, the four characters 联系客服, which call LinkRouter.openQQChat when tapped.
        builder.setSpan(qqService, builder.length() - 8, builder.length() - 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        phoneHint.setText(builder);
        // The LinkMovementMethod is what lets the ClickableSpan receive taps inside this TextView.
        phoneHint.setMovementMethod(new LinkMovementMethod());
    }

    public static void start(Activity activity) {
        // The instance is not stored here; it stays reachable through the listeners it registers
        // on the activity and its views.
        new FindPasswordPage(activity);
    }

    @Override
    public void goBack() {
        // Detaching first makes late network callbacks see isViewAttached as false and skip this
        // page; cancelling stops ticks from changing the button after the page is left.
        presenter.detachView();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        LoginTabController.openPasswordLogin(activity);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            goBack();
        } else if (v == hintIcon) {
            showHintPopup(phoneInput);
        } else if (v == nextButton) {
            // A true result from showViewError stops the tap here, before the button is disabled
            // or a request is sent.
            if (FormValidator.showViewError(nextButton)) {
                return;
            }
            String verificationCode = codeInput.getText().toString();
            // Disabled to block repeat taps while verifyCode runs; onCodeVerified re-enables it on
            // both success and failure.
            nextButton.setEnabled(false);
            presenter.verifyCode(verificationCode);
        } else if (v == codeButton) {
            // A true result from validatePhoneInput ends the tap with no request.
            if (FormValidator.validatePhoneInput(phoneInput)) {
                return;
            }
            String mobile = phoneInput.getText().toString();
            // The button is swapped for a loading view until onCodeSent arrives; that callback
            // restores it whether sending succeeded or failed.
            codeLoading.setVisibility(View.VISIBLE);
            codeButton.setVisibility(View.GONE);
            presenter.verifyMobile(mobile);
        }
    }



    @Override
    public void onCodeSent(boolean success) {
        // Only a successful send starts the countdown; after a failure the button comes back in
        // the state it had before the tap.
        if (success) {
        if (countdownTimer != null) {
            countdownTimer.start();
            }
        }
        codeLoading.setVisibility(View.GONE);
        codeButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onCodeVerified(String serviceToken) {
        // A null or empty token, which the presenter passes after a failed request, keeps the user
        // on this page.
        if (!TextUtils.isEmpty(serviceToken)) {
            ModifyPasswordPage.start(activity, serviceToken);
        }
        nextButton.setEnabled(true);
    }

    /**
     * Hides the keyboard first, then shows a 130dp by 33dp popup under the anchor with a
     * transparent background.
     */
    private void showHintPopup(View anchor){
        KeyboardUtils.hideKeyboard(activity);
        int layoutId = ResourceUtils.getLayoutId(activity, "teltario_password_find_hint_window");
        View popupWindow_view = LayoutInflater.from(activity).inflate(layoutId, null, false);
        // 创建 PopupWindow对象, 指定宽度和高度
        final PopupWindow popupWindow = new PopupWindow(popupWindow_view,
                DensityUtils.dpToPx(popupWindow_view.getContext(), 130),
                DensityUtils.dpToPx(popupWindow_view.getContext(), 33));
        // 设置背景颜色
        PaintDrawable dw = new PaintDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        //设置可以点击
        popupWindow.setTouchable(true);
        // 设置可以获取焦点
        popupWindow.setFocusable(true);


        // The x offset of anchor width minus 130dp lines the popup's right edge up with the
        // anchor's right edge, e.g. a 300px field at density 2 gives 300 − 260 = 40px; the
        // negative y offset lifts it 10dp so it overlaps the field's bottom.
        popupWindow.showAsDropDown(anchor,
                anchor.getWidth() - DensityUtils.dpToPx(popupWindow_view.getContext(), 130),
                -DensityUtils.dpToPx(popupWindow_view.getContext(), 10));
    }
}
