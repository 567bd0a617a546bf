/*
 * The single error method that both result and observer listeners inherit.
 */
package com.syvatix.sdk.listener;

/**
 * Base of the SDK's callbacks: every call can end in an error.
 */
public interface LTCallbackListener {

    void onError(LTErrorInfo errorInfo);
}
