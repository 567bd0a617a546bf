/*
 * Wraps an ObservableEmitter as a create-channel result listener, so callback-based channel
 * creation can be exposed as a one-item RxJava Observable.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTCreateChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperCreateGroupChannelClosure1x1(private val emitter: ObservableEmitter<LTCreateChannelResponse>):
        LTCallbackResultListener<LTCreateChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTCreateChannelResponse) {
        emitter.onNext(result)
        // This has to follow onNext, because once the emitter completes any further onNext is
        // dropped.
        emitter.onComplete()
    }

}
