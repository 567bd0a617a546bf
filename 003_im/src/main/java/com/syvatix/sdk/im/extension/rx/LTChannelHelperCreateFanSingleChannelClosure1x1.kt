/*
 * Feeds the outcome of a channel-creation callback into an RxJava ObservableEmitter, mapping a
 * result to one item plus completion and a failure to onError.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTCreateChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperCreateFanSingleChannelClosure1x1(private val emitter: ObservableEmitter<LTCreateChannelResponse>) :
    LTCallbackResultListener<LTCreateChannelResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        // The LTErrorInfo goes straight to onError, which ends the stream without any item being
        // emitted.
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTCreateChannelResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }

}
