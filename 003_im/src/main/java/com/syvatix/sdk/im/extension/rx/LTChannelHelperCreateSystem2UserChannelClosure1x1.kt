/*
 * Connects the create-channel callback to an RxJava ObservableEmitter, so that one response is
 * emitted and the stream completed, or the error info ends it.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTCreateChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperCreateSystem2UserChannelClosure1x1(private val emitter: ObservableEmitter<LTCreateChannelResponse>):
    LTCallbackResultListener<LTCreateChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        // The emitter's onError takes a Throwable, so LTErrorInfo must be one, and subscribers
        // receive it as the stream's terminal exception.
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTCreateChannelResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }

}
