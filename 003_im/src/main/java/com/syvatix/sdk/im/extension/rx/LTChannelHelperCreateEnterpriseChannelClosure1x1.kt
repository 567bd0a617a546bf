/*
 * Turns the create-channel result callback into RxJava emissions, so a subscriber to the
 * Observable gets one LTCreateChannelResponse and then completion, or the error.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTCreateChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperCreateEnterpriseChannelClosure1x1(private val emitter: ObservableEmitter<LTCreateChannelResponse>):
        LTCallbackResultListener<LTCreateChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTCreateChannelResponse) {
        emitter.onNext(result)
        // Closes the stream after one item, so a later onResult call on this listener would emit
        // nothing more.
        emitter.onComplete()
    }
}
