/*
 * Turns the read-time query callback into RxJava emissions, so the Observable yields one
 * LTQueryChannelsReadTimeResponse and completes, or fails with the error info.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperQueryChannelReadTimeClosure1x1(private val emitter: ObservableEmitter<LTQueryChannelsReadTimeResponse>) :
    LTCallbackResultListener<LTQueryChannelsReadTimeResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTQueryChannelsReadTimeResponse) {
        emitter.onNext(result)
        // Subscribers that rely on completion, such as blockingLast, return only after this call.
        emitter.onComplete()
    }

}
