package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed request ({code, msg, desc}), plus what the client knows of the failure.
 */
public class ErrorEntity {
    private int code;

    @SerializedName("msg")
    private String message;

    private String desc;

    private transient String errorBody;

    private transient int httpCode;

    private transient String exceptionMsg;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}
