/*
 * Forwards a streaming channel-query observer to RxJava: each LTQueryChannelsResponse passed to
 * onNext is emitted as is, and completion or error is relayed when the listener signals it.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.queries.LTQueryChannelsResponse
import com.syvatix.sdk.listener.LTCallbackObserverListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperQueryChannelClosure1x1(private val emitter: ObservableEmitter<LTQueryChannelsResponse>):
        LTCallbackObserverListener<LTQueryChannelsResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onNext(result: LTQueryChannelsResponse) {
        // Emits without completing, so further responses can follow until onComplete is called.
        emitter.onNext(result)
    }

    override fun onComplete() {
        emitter.onComplete()
    }

}
