/*
 * Validates phone, verification code, password and identity inputs for the SDK's forms. The phone
 * check shows its message as a toast at once. The other checks store the first failing message as
 * the view's tag and set a checked state, and showViewError later toasts whatever message the tag
 * holds. A null tag means the inputs passed; checked alone does not mean valid, because some
 * failures set it to true.
 */
package com.teltario.sdk.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.teltario.sdk.common.utils.ThreadUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormValidator {

    /**
     * Accepts exactly eleven digits beginning with 1. For example, 13800000000 matches, while a
     * number starting with 2 or a 12-digit number does not.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^(1)\\d{10}$");

    /**
     * Returns true when the input is invalid and a toast was shown, and false when it passes.
     */
    public static boolean validatePhoneInput(EditText editText) {
        final String phone = editText.getText().toString();
        String error = getPhoneError(phone);
        if (!TextUtils.isEmpty(error)) {
            ThreadUtils.getInstance().showToast(editText.getContext(), error);
            return true;
        }
        return false;
    }

    public static String getPhoneError(String phone) {
        String errorMsg = null;
        // phone must not be null. Empty input and a pattern mismatch give different messages, and
        // a valid number returns null.
        if (phone.length() == 0) {
            errorMsg = "请输入手机号";
        } else if (!PHONE_PATTERN.matcher(phone).matches()) {
            errorMsg = "手机号格式错误";
        }
        return errorMsg;
    }

    /**
     * The code argument is checked apart from the typed etCode text. Checked is false only while a
     * field is empty or the phone is malformed; an empty code with typed input sets an error tag
     * but leaves checked true.
     */
    public static void validatePhoneAndCode(String code, EditText etPhone, EditText etCode, CheckedTextView checkedTextView) {

        final String phone = etPhone.getText().toString();
        final String vcode = etCode.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            checkedTextView.setTag("请输入手机号");
            checkedTextView.setChecked(false);
        } else if (!PHONE_PATTERN.matcher(phone).matches()) {
            checkedTextView.setTag("手机号格式错误");
            checkedTextView.setChecked(false);
        } else if (TextUtils.isEmpty(vcode)) {
            checkedTextView.setTag("请输入验证码");
            checkedTextView.setChecked(false);
        } else if (TextUtils.isEmpty(code)) {
            checkedTextView.setTag("验证码错误");
            checkedTextView.setChecked(true);
        } else {
            checkedTextView.setTag(null);
            checkedTextView.setChecked(true);
        }
    }

    /**
     * Empty input unchecks the view, while a short or mismatched pair stays checked with an error
     * tag. Length is counted in chars, so abc12 (5) fails and abc123 (6) passes.
     */
    public static void validatePasswordPair(EditText passwordInput, EditText confirmInput, CheckedTextView checkedTextView) {

        final String password = passwordInput.getText().toString();
        final String confirmPassword = confirmInput.getText().toString();

        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            checkedTextView.setTag("请输入密码");
            checkedTextView.setChecked(false);
        } else if (password.length() < 6 || confirmPassword.length() < 6) {
            checkedTextView.setTag("密码长度至少6位");
            checkedTextView.setChecked(true);
        } else if (!password.equals(confirmPassword)) {
            checkedTextView.setTag("两次输入密码不一致");
            checkedTextView.setChecked(true);
        } else {
            checkedTextView.setTag(null);
            checkedTextView.setChecked(true);
        }
    }

    /**
     * Checks run in the order name, identity presence, length, format, and stop at the first
     * failure. Only a CheckedTextView has its checked state set.
     */
    public static void validateIdentity(EditText etName, EditText etIdentity, View view) {

        String name = etName.getText().toString();
        String identity = etIdentity.getText().toString();

        if (TextUtils.isEmpty(name)) {
            view.setTag("请输入姓名");
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(false);
            }
            return;
        }

        if (TextUtils.isEmpty(identity)) {
            view.setTag("请输入身份证");
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(false);
            }
            return;
        }

        // Only shorter input is rejected here. Longer input falls through to the pattern check and
        // fails there, so a 15-digit number never reaches that check's 15-digit branch.
        if (identity.length() < 18) {
            view.setTag("必须使用18位的身份证号码");
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(false);
            }
            return;
        }

        if (!isValidIdNumber(identity)) {
            view.setTag("身份证无效，请重新输入");
            if (view instanceof CheckedTextView) {
                ((CheckedTextView) view).setChecked(true);
            }
            return;
        }

        view.setTag(null);
        if (view instanceof CheckedTextView) {
            ((CheckedTextView) view).setChecked(true);
        }

    }


    /**
     * Returns true and toasts when the tag holds a non-empty message. A null or empty tag returns
     * false.
     */
    public static boolean showViewError(View view) {
        final Object tag = view.getTag();
        if (tag != null) {
            final String msg = tag.toString();
            if (!TextUtils.isEmpty(msg)) {
                ThreadUtils.getInstance().showToast(view.getContext(), msg);
                return true;
            }
        }
        return false;
    }

    private static boolean isValidIdNumber(String idNumber) {

        // Matches 15 digits, or 17 digits followed by a digit or an uppercase X; a lowercase x is
        // rejected. Only the character shape is checked, and the pattern is compiled on every
        // call.
        String regex = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(idNumber);

        return m.matches();

    }
}
