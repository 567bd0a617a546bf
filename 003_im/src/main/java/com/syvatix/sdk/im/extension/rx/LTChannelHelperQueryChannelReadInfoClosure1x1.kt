/*
 * Adapts the read-info query callback to an ObservableEmitter: a LTQueryChannelReadInfoResponse is
 * emitted once and the stream completed, and an error terminates it.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.queries.LTQueryChannelReadInfoResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperQueryChannelReadInfoClosure1x1(private val emitter: ObservableEmitter<LTQueryChannelReadInfoResponse>):
        LTCallbackResultListener<LTQueryChannelReadInfoResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        // If the emitter is already disposed, RxJava does not deliver this error downstream and
        // routes it to its global error handler.
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTQueryChannelReadInfoResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }

}
