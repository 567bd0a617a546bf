package com.syvatix.sdk.listener;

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

    private final int code;

    public LTErrorInfo(ErrorCode errorCode, String errorMessage) {
        this(errorCode, -1, errorMessage);
    }

    public LTErrorInfo(ErrorCode errorCode, int code, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.code = code;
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
        return "LTErrorInfo{" + errorCode + ", code=" + code + ", message=" + getMessage() + "}";
    }
}
