/*
 * Relays the callback for deleting a channel avatar into RxJava, emitting the returned
 * LTChannelProfileFileResponse once and then completing, or failing with the error.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTChannelProfileFileResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperDeleteChannelAvatarClosure1x1(private val emitter: ObservableEmitter<LTChannelProfileFileResponse>):
        LTCallbackResultListener<LTChannelProfileFileResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTChannelProfileFileResponse) {
        emitter.onNext(result)
        // Without this call the Observable would stay open after its only item, and subscribers
        // waiting for completion would never finish.
        emitter.onComplete()
    }

}
