/*
 * Collects a name and an ID number, verifies them through RealNamePresenter and reports the
 * outcome to a RealNameListener when the dialog closes. The text watchers rerun FormValidator on
 * every edit to keep the submit button's state current, and a submit disables that button and
 * hands the values to the presenter. The presenter answers through showVerifyResult or
 * showIdCardLimit, which switch between the input, success and failure containers or clear the
 * form. Which container is visible at dismissal decides the single listener call, and dismissal
 * also detaches the presenter. The window is 314 dp wide and full screen height, recomputed on
 * start and whenever the keyboard callback reports a new orientation.
 */
package com.teltario.sdk.dialog.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.sdk.common.utils.DensityUtils;
import com.teltario.sdk.common.utils.NoOpTextWatcher;
import com.teltario.sdk.common.utils.ResourceUtils;
import com.teltario.sdk.helper.FormValidator;
import com.teltario.sdk.helper.RealNameManager;
import com.teltario.sdk.dialog.BaseGhostDialog;
import com.teltario.sdk.dialog.DialogFactory;
import com.teltario.sdk.view.realname.RealNamePresenter;

public class RealNameDialog extends BaseGhostDialog implements RealNamePresenter.RealNameBaseView {

    /**
     * When set, the close button is hidden, the negative button reads "退出", and any dismissal
     * without success reports onExit instead of onCancel.
     */
    private final boolean exitOnly;
    /**
     * Passed to every verifyRealName call without change.
     */
    private final String extraInfo;

    private EditText nameInput, idInput;
    private View closeButton, inputContainer;
    private TextView negativeButton;
    private View positiveButton, successButton, failureButton, successContainer, failureContainer;

    /**
     * May be null, in which case dismissal reports nothing. The constructor already shows the
     * dialog, so setListener must be called before the user closes it.
     */
    private RealNameListener listener;
    private final RealNamePresenter presenter;
    /**
     * Orientation last applied to the window; onKeyboardHeightChanged compares against it to avoid
     * needless relayouts.
     */
    private int orientation;

    public RealNameDialog(Context context, boolean exitOnly, String extraInfo) {
        super(context);
        this.exitOnly = exitOnly;
        this.extraInfo = extraInfo;
        // The presenter is attached before the view is built and shown, and is detached only in
        // the dismiss listener.
        this.presenter = new RealNamePresenter<>(this);
        this.presenter.attachContext(getContext());
        setContentView(buildView(context));
        // Back and outside touches cannot close the dialog; only the close, negative and success
        // buttons dismiss it.
        setCancelable(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    // Example: a failed check followed by the failure button and then the negative
                    // button leaves the input container visible, so the listener gets onCancel, or
                    // onExit when exitOnly is set.
                    if (successContainer.getVisibility() == View.VISIBLE) {
                        listener.onFinish(presenter.isMinor());
                    } else if (exitOnly) {
                        listener.onExit();
                    } else {
                        listener.onCancel();
                    }
                }
                // Presenter detach and soft-input reset run on every dismissal, whatever the outcome
                // and whether or not a listener is set.
                presenter.detachView();
                resetSoftInput();
            }
        });
        // Constructing the dialog shows it.
        show();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyOrientation(getContext().getResources().getConfiguration().orientation);
    }

    public static RealNameDialog newInstance(Context context, boolean exitOnly, String extraInfo) {
        return new RealNameDialog(context, exitOnly, extraInfo);
    }

    /**
     * The orientation is recorded even when there is no window yet. Width is fixed at 314 dp and
     * height is taken from the current display metrics, so a rotation changes only the height.
     */
    public void applyOrientation(int newOrientation) {
        this.orientation = newOrientation;
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int height = getContext().getResources().getDisplayMetrics().heightPixels;
        window.setLayout(DensityUtils.dpToPx(getContext(), 314), height);
    }

    private View buildView(Context context) {
        View contentView = View.inflate(context, ResourceUtils.getLayoutId(context, "teltario_dialog_real_name"), null);

        closeButton = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_close"));
        inputContainer = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_input_container"));
        nameInput = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_name_input"));
        idInput = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_id_input"));
        negativeButton = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_input_negative"));
        positiveButton = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_input_positive"));
        successContainer = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_success_container"));
        successButton = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_success_button"));
        failureContainer = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_failure_container"));
        failureButton = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_failure_button"));

        TextView topTipView = contentView.findViewById(ResourceUtils.getIdId(getContext(), "teltario_dialog_real_name_top_tip"));
        // The top tip from RealNameManager's setting replaces the layout's text only when it is
        // non-empty.
        String realNameTopContent = RealNameManager.getInstance().getSetting().getRealNameTopContent();
        if (!TextUtils.isEmpty(realNameTopContent)) {
            topTipView.setText(realNameTopContent);
        }

        idInput.setOnFocusChangeListener(this);
        nameInput.setOnFocusChangeListener(this);

        if (exitOnly) {
            closeButton.setVisibility(View.GONE);
            negativeButton.setText("退出");
        }

        // Both watchers validate the two fields together, so editing either one updates the submit
        // button for the pair.
        nameInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                FormValidator.validateIdentity(nameInput, idInput, positiveButton);
            }
        });

        idInput.addTextChangedListener(new NoOpTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                FormValidator.validateIdentity(nameInput, idInput, positiveButton);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When FormValidator.showViewError returns true for the button, the click ends
                // here and no request is sent.
                if (FormValidator.showViewError(positiveButton)) {
                    return;
                }
                // Disabled until the presenter answers, so repeated taps send no duplicate
                // requests. showFailure and the ID-card-limit dialog re-enable it; success leaves
                // it disabled.
                positiveButton.setEnabled(false);
                presenter.verifyRealName(nameInput.getText().toString(), idInput.getText().toString(), extraInfo);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        failureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the input container with both fields still filled; showFailure has
                // already re-enabled the submit button.
                showInput();
            }
        });

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Sets the submit button's initial state for the empty fields before the dialog is shown.
        FormValidator.validateIdentity(nameInput, idInput, positiveButton);
        return contentView;
    }

    public void setListener(RealNameListener listener) {
        this.listener = listener;
    }

    private void showFailure() {
        inputContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.GONE);
        failureContainer.setVisibility(View.VISIBLE);
        positiveButton.setEnabled(true);
    }

    private void showInput() {
        inputContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
        failureContainer.setVisibility(View.GONE);
    }

    /**
     * The visible success container is what the dismiss listener checks to report onFinish.
     */
    private void showSuccess() {
        inputContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
        failureContainer.setVisibility(View.GONE);
    }

    @Override
    public void showVerifyResult(boolean success) {
        if (success) {
            showSuccess();
        } else {
            showFailure();
        }
    }

    @Override
    public void showIdCardLimit() {
        // Shows a notice built by DialogFactory with a "知道了" button. When it is dismissed, the
        // submit button is re-enabled and both fields are cleared; clearing fires the text
        // watchers, which revalidate the now empty form.
        String message = getContext().getResources().getString(ResourceUtils.getStringId(getContext(), "teltario_id_card_limit_tip_content"));
        String title = getContext().getResources().getString(ResourceUtils.getStringId(getContext(), "teltario_id_card_limit_tip_title"));
        Dialog dialog = DialogFactory.createCommonDialogDefaultTitle(getContext(), title, message, null, "知道了", null, null);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                positiveButton.setEnabled(true);
                nameInput.setText("");
                idInput.setText("");
            }
        });
    }

    @Override
    protected int getLayoutId(Context context) {
        return ResourceUtils.getIdId(context, "teltario_dialog_container");
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Relayout happens only when the reported orientation differs from the one last applied;
        // the base class is notified either way.
        if (this.orientation != orientation) {
            applyOrientation(orientation);
        }
        super.onKeyboardHeightChanged(height, orientation);
    }

    /**
     * When a listener is set, each dismissal calls exactly one of these methods.
     */
    public interface RealNameListener {
        void onFinish(boolean minor);

        void onExit();

        void onCancel();
    }
}
