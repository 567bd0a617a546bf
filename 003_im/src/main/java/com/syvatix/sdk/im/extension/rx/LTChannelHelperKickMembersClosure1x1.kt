/*
 * Translates the kick-members result callback into RxJava signals, emitting the
 * LTKickMemberResponse once before completion, or delivering the error as termination.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTKickMemberResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperKickMembersClosure1x1(private val emitter: ObservableEmitter<LTKickMemberResponse>):
        LTCallbackResultListener<LTKickMemberResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTKickMemberResponse) {
        emitter.onNext(result)
        // Completing right after the one item makes the Observable behave like a single-value
        // request.
        emitter.onComplete()
    }

}
