package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTLeaveChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

/**
 * Bridge for the leave responses of several channels: completes after the last of them. Calling
 * onNext before onComplete is required, since items after completion never reach subscribers.
 */
class LTChannelHelperLeaveChannelClosure2x1(private val emitter: ObservableEmitter<LTLeaveChannelResponse>, private var left: Int = 1):
        LTCallbackResultListener<LTLeaveChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    @Synchronized
    override fun onResult(result: LTLeaveChannelResponse) {
        emitter.onNext(result)
        if (--left == 0) emitter.onComplete()
    }

}
