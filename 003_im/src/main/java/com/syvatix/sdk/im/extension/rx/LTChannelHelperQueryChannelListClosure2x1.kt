/*
 * Passes channel-list query results from an LTCallbackObserverListener straight through to an
 * RxJava emitter, mapping onNext, onComplete and onError one to one.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.queries.LTQueryChannelsResponse
import com.syvatix.sdk.listener.LTCallbackObserverListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperQueryChannelListClosure2x1(private val emitter: ObservableEmitter<LTQueryChannelsResponse>):
        LTCallbackObserverListener<LTQueryChannelsResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onNext(result: LTQueryChannelsResponse) {
        // Each response is emitted separately, and combining or deduplicating them is up to the
        // subscriber.
        emitter.onNext(result)
    }

    override fun onComplete() {
        emitter.onComplete()
    }

}
