/*
 * Converts a create-channel callback into RxJava signals, delivering the response as the
 * Observable's only item before completing, or failing it with the error.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTCreateChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperCreateSingleChannelClosure1x1(private val emitter: ObservableEmitter<LTCreateChannelResponse>) :
    LTCallbackResultListener<LTCreateChannelResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTCreateChannelResponse) {
        emitter.onNext(result)
        // Completing here lets operators that wait for a finished stream, such as toList or last,
        // go on as soon as the response arrives.
        emitter.onComplete()
    }

}
