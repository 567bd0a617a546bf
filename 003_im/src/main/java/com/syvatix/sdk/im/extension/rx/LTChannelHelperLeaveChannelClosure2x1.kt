package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTLeaveChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

/**
 * Same one-shot bridge for the leave response. Calling onNext before onComplete is required, since
 * items after completion never reach subscribers.
 */
class LTChannelHelperLeaveChannelClosure2x1(private val emitter: ObservableEmitter<LTLeaveChannelResponse>):
        LTCallbackResultListener<LTLeaveChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTLeaveChannelResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }

}
