/*
 * Exposes the dismiss-channel callback as RxJava emissions: the LTDismissChannelResponse is
 * emitted and the emitter completed, while an error terminates it instead.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTDismissChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperDismissChannelClosure1x1(private val emitter: ObservableEmitter<LTDismissChannelResponse>):
        LTCallbackResultListener<LTDismissChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTDismissChannelResponse) {
        // The item goes out first because nothing emitted after onComplete is delivered.
        emitter.onNext(result)
        emitter.onComplete()
    }

}
