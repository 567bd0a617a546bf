/*
 * Relays a channel-list query observer into an ObservableEmitter one signal at a time, so the
 * Observable emits each response the listener receives and ends when it completes or errors.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.queries.LTQueryChannelsResponse
import com.syvatix.sdk.listener.LTCallbackObserverListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperQueryChannelListClosure1x1(private val emitter: ObservableEmitter<LTQueryChannelsResponse>):
        LTCallbackObserverListener<LTQueryChannelsResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onNext(result: LTQueryChannelsResponse) {
        emitter.onNext(result)
    }

    override fun onComplete() {
        // The stream stays open until this is called, and if the listener never reports
        // completion, subscribers never see onComplete.
        emitter.onComplete()
    }

}
