/*
 * Turns one leave-channel callback into RxJava emissions: the LTLeaveChannelResponse becomes the
 * sole item, then completion follows, and a failure ends the stream with onError.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTLeaveChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperLeaveChannelClosure1x1(private val emitter: ObservableEmitter<LTLeaveChannelResponse>):
        LTCallbackResultListener<LTLeaveChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTLeaveChannelResponse) {
        emitter.onNext(result)
        // Completes after the first result, so this listener passes on at most one response.
        emitter.onComplete()
    }

}
