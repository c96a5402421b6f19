/*
 * Turns network failures into ErrorEntity objects and shows toasts for them. toErrorEntity reads a
 * Retrofit HttpException's error body, parses it as JSON with Gson, and adds the HTTP status, or
 * for any other throwable the exception message. showErrorMessage then picks one toast by
 * precedence, and showErrorDetail adds a raw fallback toast for entities that step leaves
 * unhandled. handleError and handleErrorAndShow chain conversion and display.
 */
package com.teltario.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltario.sdk.common.utils.ThreadUtils;
import com.teltario.sdk.common.utils.TimeUtils;
import com.teltario.sdk.data.ErrorEntity;

import io.sentry.Sentry;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ErrorHandler {

    /**
     * Server codes listed here make showErrorMessage return true with no toast; isIgnoredCode
     * checks membership with a linear scan.
     */
    private static final int[] IGNORED_CODES = new int[]{
            4000488,
            4010004,
            4000072,
            4000262,
            4000336,
            4000009,
            4000056,
            4000434,
            4000443,
            4000445,
            4010001,
            4000447,
            4000081,
            4000446,
            4000448,
            4000449,
            4000554
    };

    public static boolean handleError(Context context, Throwable throwable) {
        return showErrorMessage(context, toErrorEntity(throwable));
    }

    public static ErrorEntity handleErrorAndShow(Context context, Throwable throwable) {
        ErrorEntity errorEntity = toErrorEntity(throwable);
        showErrorDetail(context, errorEntity);
        return errorEntity;
    }

    /**
     * 处理错误提示
     *
     * @return 是否已处理错误提示
     */
    public static boolean showErrorMessage(Context context, ErrorEntity errorEntity) {
        if (errorEntity == null) {
            ThreadUtils.getInstance().showToast(context, "网络异常-ErrorEntity");
            return true;
        }
        // A non-empty exception message means the entity came from a non-HTTP throwable, so it
        // takes precedence over any code or description.
        String exceptionMsg = errorEntity.getExceptionMsg();
        if (!TextUtils.isEmpty(exceptionMsg)) {
            ThreadUtils.getInstance().showToast(context, "网络异常ExMsg-" + exceptionMsg);
            return true;
        }
        int code = errorEntity.getCode();
        if (isIgnoredCode(code)) {
            return true;
        }

        // Runs before the description check, so a code's side effect happens whether or not a
        // toast follows; only non-ignored codes reach it.
        handleErrorCode(context, code);

        String desc = errorEntity.getDesc();
        if (!TextUtils.isEmpty(desc)) {
            // The code is appended in full-width brackets: desc "X" with code 5 shows "X（5）".
            ThreadUtils.getInstance().showToast(context, desc + "（" + code + "）");
            return true;
        }

        // False tells showErrorDetail to fall back to its raw toast.
        return false;
    }

    /**
     * 弹出错误详情
     */
    public static void showErrorDetail(Context context, ErrorEntity errorEntity) {
        if (errorEntity == null) {
            ThreadUtils.getInstance().showToast(context, "网络异常:ErrorEntity");
            return;
        }

        boolean processed = showErrorMessage(context, errorEntity);
        if (!processed) {
            // A positive business code shows code and message; otherwise the HTTP status and raw
            // error body are shown.
            if (errorEntity.getCode() > 0) {
                ThreadUtils.getInstance().showToast(context, "网络异常, " + "code:" + errorEntity.getCode() + ", msg:" + errorEntity.getMessage());
            } else {
                ThreadUtils.getInstance().showToast(context, "网络异常, " + "HttpCode:" + errorEntity.getHttpCode() + ", ErrorBody:" + errorEntity.getErrorBody());
            }
        }
    }


    /**
     * 读取错误信息
     */
    private static String readErrorBody(Throwable throwable) {
        String errorBody = null;
        if (throwable instanceof HttpException) {
            try {
                // Reading the body with string() consumes it, so this is done once per throwable;
                // an IOException leaves the result empty.
                ResponseBody errorBodyResponseBody = ((HttpException) throwable).response().errorBody();
                if (errorBodyResponseBody != null) {
                    errorBody = errorBodyResponseBody.string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return errorBody == null ? "" : errorBody;
    }

    /**
     * 根据code值处理错误
     */
    private static void handleErrorCode(Context context, int code) {
        switch (code) {
            case 4000074:
                // Only this one code has a side effect; every other code passes through unchanged.
                TimeUtils.init(context);
                break;
            default:
                break;
        }
    }

    /**
     * 不需要提示用户的错误码
     */
    private static boolean isIgnoredCode(int code) {
        for (int ok : IGNORED_CODES) {
            if (ok == code) {
                return true;
            }
        }
        return false;
    }

    public static ErrorEntity toErrorEntity(Throwable throwable) {
        String errorBody = readErrorBody(throwable);
        try {
            ErrorEntity errorEntity = parseErrorEntity(errorBody);
            if (throwable != null) {
                if (throwable instanceof HttpException) {
                    // HTTP failures leave exceptionMsg unset, so showErrorMessage goes on to code
                    // and description handling.
                    errorEntity.setHttpCode(((HttpException) throwable).code());
                } else {
                    errorEntity.setExceptionMsg(throwable.getMessage());
                }
            }
            return errorEntity;
        } catch (Exception ee) {
            Sentry.capture(ee);
            ee.printStackTrace();
        }
        return new ErrorEntity();
    }

    public static ErrorEntity parseErrorEntity(String errorBody) {
        ErrorEntity errorEntity = null;
        try {
            errorEntity = new Gson().fromJson(errorBody, ErrorEntity.class);
        } catch (Exception ignored) {
            // ignored
        }
        // Unparseable bodies still give a usable entity, and the raw body is always stored for
        // showErrorDetail's fallback.
        if (errorEntity == null) {
            errorEntity = new ErrorEntity();
        }
        errorEntity.setErrorBody(errorBody);
        return errorEntity;
    }
}
