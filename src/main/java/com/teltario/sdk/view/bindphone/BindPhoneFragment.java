/*
 * Drives a phone binding screen that either binds a first number or replaces a bound one. It shows
 * one of three panels (bound-number summary, number and code entry, success) over loading and
 * error overlays. BindPhonePresenter supplies the user info through showUserInfo, which opens the
 * summary panel when a mobile exists and the entry panel otherwise. showInputStep rebuilds the
 * entry panel for each stage, and its click handlers call the presenter's send-code and submit
 * methods, whose results return through the BindPhoneView callbacks. A CountDownTimer created in
 * onCreate and cancelled in onDestroyView locks the send-code button after a code is sent.
 */
package com.teltario.sdk.view.bindphone;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.helper.TextHelper;
import com.teltario.sdk.data.UserInfo;
import com.teltario.sdk.mvp.BaseFragment;
import com.teltario.sdk.view.dialog.HomeFragment;
import com.teltario.sdk.view.dialog.MainDialogManager;
import com.teltario.sdk.view.dialog.password.PersonalFragment;

/**
 * 绑定手机
 */
public class BindPhoneFragment extends BaseFragment<BindPhonePresenter>
		implements BindPhonePresenter.BindPhoneView, View.OnClickListener {
	/**
	 * Length of the send-code lock; with the 1000 ms tick the label counts down once per second.
	 */
	private final int countdownMillis = 60000;
	/**
	 * loading and pieceError are overlays switched by showLoading, showUserInfo and showError;
	 * each panel-switching method sets all three containers, leaving exactly one visible.
	 */
	private View modifyContainer, modifyButton, bindContainer, successContainer, successButton, loading, pieceError;
	private EditText numberInput, codeInput;
	private CheckedTextView bindButton;
	private TextView modifyHint, successHint, codeButton;
	private View codeLoading;
	private CountDownTimer countDownTimer;

	/**
	 * Passes the user info as a Parcelable keyed by the UserInfo class name; createPresenter reads
	 * it back with the same key.
	 */
	public static BindPhoneFragment newInstance(UserInfo userInfo) {
		BindPhoneFragment bindPhoneFragment = new BindPhoneFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(UserInfo.class.getName(), userInfo);
		bindPhoneFragment.setArguments(bundle);
		return bindPhoneFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before initViews assigns codeButton, which is why both callbacks check codeButton
		// for null.
		countDownTimer = new CountDownTimer(countdownMillis, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (codeButton != null) {
					// Whole seconds left, rounded down: 45800 ms gives 45.8, floored to 45, shown
					// as 剩余45s.
					codeButton.setText("剩余" + ((int) Math.floor(millisUntilFinished / 1000f)) + "s");
					codeButton.setEnabled(false);
					codeButton.setTextColor(codeButton.getResources().getColor(ResourceUtils.getColorId(codeButton.getContext(), "teltario_color_919499")));
				}
			}

			@Override
			public void onFinish() {
				if (codeButton != null) {
					codeButton.setText("重新发送");
					codeButton.setEnabled(true);
					codeButton.setTextColor(codeButton.getResources().getColor(ResourceUtils.getColorId(codeButton.getContext(), "teltario_color_219BFD")));
				}
			}
		};
	}

	@Override
	protected BindPhonePresenter createPresenter() {
		// Arguments may be absent; a null userInfo reaches the presenter, whose onStart then loads
		// it from the server.
		Bundle bundle = getArguments();
		UserInfo userInfo = null;
		if (bundle != null) {
			userInfo = bundle.getParcelable(UserInfo.class.getName());
		}
		return new BindPhonePresenter(this, userInfo);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		// The layout, like every view id below, is looked up by name at runtime through
		// ResourceUtils.
		return inflater.inflate(ResourceUtils.getLayoutId(inflater.getContext(), "teltario_fragment_bind_phone"), null, false);
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		setTitle("绑定手机");
		modifyContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_modify_container"));
		modifyButton = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_modify_button"));
		modifyHint = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_modify_hint"));
		bindContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_bind_container"));
		bindButton = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_bind_button"));
		numberInput = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_number_input"));
		codeInput = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_code_input"));
		successContainer = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_success_container"));
		successButton = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_success_button"));
		successHint = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_success_hint"));
		codeButton = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_code_button"));
		codeLoading = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_bind_phone_code_loading"));
		loading = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_loading"));
		pieceError = rootView.findViewById(ResourceUtils.getIdId(rootView.getContext(), "teltario_piece_error"));
		// Only these two buttons use this fragment as listener; bindButton and codeButton get
		// per-stage listeners in showInputStep.
		modifyButton.setOnClickListener(this);
		successButton.setOnClickListener(this);

		// When the enclosing fragment listens for focus changes, both inputs report to it.
		Fragment fragment = getParentFragment();
		if (fragment instanceof View.OnFocusChangeListener) {
			numberInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
			codeInput.setOnFocusChangeListener((View.OnFocusChangeListener) fragment);
		}

		// Every edit in either field re-runs validation with the presenter's current serviceToken;
		// bindButton is passed in, and the submit handler treats its checked state as permission
		// to submit.
		numberInput.addTextChangedListener(new NoOpTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				FormValidator.validatePhoneAndCode(presenter.serviceToken, numberInput, codeInput, bindButton);
			}
		});
		codeInput.addTextChangedListener(new NoOpTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				FormValidator.validatePhoneAndCode(presenter.serviceToken, numberInput, codeInput, bindButton);
			}
		});
	}

	@Override
	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
		pieceError.setVisibility(View.GONE);
	}

	@Override
	public void showUserInfo(UserInfo userInfo) {
		loading.setVisibility(View.GONE);
		pieceError.setVisibility(View.GONE);
		String mobile = userInfo.getMobile();
		if (!TextUtils.isEmpty(mobile)) {
			showBoundPhone(mobile);
			// The success text is chosen here, while it is known whether a number was already
			// bound.
			successHint.setText("修改绑定成功");
		} else {
			showInputStep(false);
			successHint.setText("绑定手机成功");
		}
		// Runs validation once so bindButton matches the fields before the user types.
		FormValidator.validatePhoneAndCode(presenter.serviceToken, numberInput, codeInput, bindButton);
	}

	@Override
	public void showError() {
		loading.setVisibility(View.GONE);
		pieceError.setVisibility(View.VISIBLE);
	}

	@Override
	public void onOldPhoneVerified(boolean success) {
		// Only success moves on; on failure the entry panel and any running countdown stay as they
		// are.
		if (success) {
			if (countDownTimer != null) {
				// Stops the old-phone countdown; showInputStep then resets the send button for the
				// new-number stage, which it offers because a mobile is on record.
				countDownTimer.cancel();
			}
			showInputStep(false);
		}
	}

	/**
	 * Swaps the spinner back for the send button; the countdown starts only when the send
	 * succeeded, so a failed send leaves the button usable at once.
	 */
	private void showCodeButton(boolean isStart) {
		if (isStart) {
			if (countDownTimer != null) {
				countDownTimer.start();
			}
		}
		codeLoading.setVisibility(View.GONE);
		codeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onModifyCodeSent(boolean success) {
		showCodeButton(success);
	}

	@Override
	public void onModifyFinished(boolean success) {
		if (success) {
			showSuccessStep();
		}
	}

	@Override
	public void onBindFinished(boolean success) {
		if (success) {
			showSuccessStep();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == modifyButton) {
			showInputStep(true);
		} else if (v == successButton) {
			finishWithResult();
		}
	}

	/**
	 * Sends events to PersonalFragment and to HomeFragment (with 114 passed as is) through
	 * MainDialogManager, then shows the success panel.
	 */
	private void showSuccessStep() {
		MainDialogManager.getInstance().sendEvent(PersonalFragment.class);
		MainDialogManager.getInstance().sendEvent(HomeFragment.class, 114, null);
		modifyContainer.setVisibility(View.GONE);
		bindContainer.setVisibility(View.GONE);
		successContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the entry panel for one stage: isOld true asks for the bound number, false asks for a
	 * new number when one is bound or a first number otherwise. The stage and the mobile read here
	 * are captured by both click handlers, which replace any set by an earlier call.
	 */
	private void showInputStep(final boolean isOld) {
		final String mobile = presenter.getUserInfo().getMobile();
		modifyContainer.setVisibility(View.GONE);
		bindContainer.setVisibility(View.VISIBLE);
		successContainer.setVisibility(View.GONE);
		codeButton.setTextColor(getResources().getColor(ResourceUtils.getColorId(codeButton.getContext(), "teltario_color_219BFD")));
		codeButton.setText("发送验证码");
		codeButton.setEnabled(true);
		// Clearing the fields fires the text watchers, so validation runs again for the new stage.
		codeInput.setText("");
		numberInput.setText("");
		if (isOld) {
			bindButton.setText("下一步");
			numberInput.setHint("请输入原手机号");
		} else {
			bindButton.setText("确认提交");
			if (!TextUtils.isEmpty(mobile)) {
				numberInput.setHint("请输入新手机号");
			} else {
				numberInput.setHint("请输入手机号");
			}
		}
		numberInput.requestFocus();

		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unchecked button blocks the submit; its tag, when set, is shown as a toast
				// instead.
				if (!bindButton.isChecked()) {
					Object tag = bindButton.getTag();
					if (tag != null) {
						ThreadUtils.getInstance().showToast(v.getContext(), tag.toString());
					}
					return;
				}
				String number = numberInput.getText().toString();
				String verifyCode = codeInput.getText().toString();
				// The old stage verifies the typed bound number, a change submits the new number,
				// and a first binding sends only the code because sendBindCode already sent the
				// number.
				if (isOld) {
					presenter.verifyOldPhone(number, verifyCode);
				} else if (!TextUtils.isEmpty(mobile)) {
					presenter.changePhone(number, verifyCode);
				} else {
					presenter.bindPhone2(verifyCode);
				}
			}
		});

		codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true result from validatePhoneInput stops the send.
				if (FormValidator.validatePhoneInput(numberInput)) {
					return;
				}
				String number = numberInput.getText().toString();
				// The spinner replaces the button until a send callback calls showCodeButton.
				codeLoading.setVisibility(View.VISIBLE);
				codeButton.setVisibility(View.GONE);
				// Results return as onModifyCodeSent, onOldPhoneCodeSent and onBindCodeSent
				// respectively, and each ends in showCodeButton.
				if (isOld) {
					presenter.sendOldPhoneCode(number);
				} else if (!TextUtils.isEmpty(mobile)) {
					presenter.sendNewPhoneCode(number);
				} else {
					presenter.sendBindCode(number);
				}
			}
		});
	}

	@Override
	public void onBindCodeSent(boolean success) {
		showCodeButton(success);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops ticks once the views are gone; the timer object itself is kept from onCreate.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private void showBoundPhone(String mobile) {
		modifyContainer.setVisibility(View.VISIBLE);
		bindContainer.setVisibility(View.GONE);
		successContainer.setVisibility(View.GONE);
		// The bound number is shown only in the form TextHelper.maskPhone returns.
		modifyHint.setText("已绑定手机" + TextHelper.maskPhone(mobile));
	}

	@Override
	public void onOldPhoneCodeSent(boolean success) {
		showCodeButton(success);
	}
}
