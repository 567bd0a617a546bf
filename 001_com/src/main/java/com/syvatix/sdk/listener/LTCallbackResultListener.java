/*
 * Adds a single result of type T to the shared error callback.
 */
package com.syvatix.sdk.listener;

/**
 * Callback of a call that answers once (file sends may report progress several times first).
 */
public interface LTCallbackResultListener<T> extends LTCallbackListener {

    void onResult(T result);
}
