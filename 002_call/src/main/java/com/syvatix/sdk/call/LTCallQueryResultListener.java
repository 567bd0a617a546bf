/*
 * Callback pair for a query: onResult receives a value of type T and onError receives an
 * LTErrorInfo.
 */
package com.syvatix.sdk.call;

import com.syvatix.sdk.listener.LTErrorInfo;

public interface LTCallQueryResultListener<T> {

    void onResult(T result);

    void onError(LTErrorInfo error);
}
