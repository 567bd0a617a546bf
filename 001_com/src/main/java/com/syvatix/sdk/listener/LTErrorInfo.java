/*
 * Checked exception that pairs an ErrorCode kind with a numeric code and the message held by
 * Exception. getIMException turns any Throwable into one, so a caller can pass any failure to
 * onError as this type.
 */
package com.syvatix.sdk.listener;

import java.util.concurrent.TimeoutException;

/**
 * Error delivered to the app through Rx onError or callbacks: a kind, the server or local code
 * and a message.
 */
public class LTErrorInfo extends Exception {

    public enum ErrorCode {
        OK,
        NOT_INITIALIZED,
        UNDEFINED_ERROR,
        RESPONSE_ERROR,
        INIT_ERROR,
        DATA_ERROR,
        EXCEPTION,
        NOT_ONLINE,
        NO_RESPONSE,
        PARAM_DATA_ERROR,
        SECURITY_ERROR
    }

    private final ErrorCode errorCode;

    /**
     * Stays -1 when the two-argument constructor is used.
     */
    private final int code;

    public LTErrorInfo(ErrorCode errorCode, String errorMessage) {
        this(errorCode, -1, errorMessage);
    }

    public LTErrorInfo(ErrorCode errorCode, int code, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.code = code;
    }

    /**
     * The error an IM call reports for a failure: an LTErrorInfo as it is, a timeout as
     * NO_RESPONSE, anything else as EXCEPTION with its message.
     */
    public static LTErrorInfo getIMException(Throwable throwable) {
        if (throwable instanceof LTErrorInfo) {
            return (LTErrorInfo) throwable;
        }
        // Example: a TimeoutException becomes NO_RESPONSE, while an IOException becomes EXCEPTION;
        // both keep code -1.
        ErrorCode errorCode = throwable instanceof TimeoutException ? ErrorCode.NO_RESPONSE : ErrorCode.EXCEPTION;
        // String.valueOf turns a null message into the text "null".
        return new LTErrorInfo(errorCode, String.valueOf(throwable.getMessage()));
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        // Example: LTErrorInfo{NO_RESPONSE, code=-1, message=null}.
        return "LTErrorInfo{" + errorCode + ", code=" + code + ", message=" + getMessage() + "}";
    }
}
