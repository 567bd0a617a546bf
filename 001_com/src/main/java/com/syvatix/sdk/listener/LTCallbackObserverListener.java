/*
 * Adds per-item delivery and completion to the shared error callback; T is the item type.
 */
package com.syvatix.sdk.listener;

/**
 * Callback of a call whose answer comes as a stream of items, ended by onComplete or onError.
 */
public interface LTCallbackObserverListener<T> extends LTCallbackListener {

    void onNext(T item);

    void onComplete();
}
