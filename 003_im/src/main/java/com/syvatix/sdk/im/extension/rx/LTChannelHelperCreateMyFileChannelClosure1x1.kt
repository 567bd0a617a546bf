/*
 * Adapts channel-creation callbacks to RxJava: onResult emits the LTCreateChannelResponse and
 * completes the emitter, while onError ends it with the error.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTCreateChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperCreateMyFileChannelClosure1x1(private val emitter: ObservableEmitter<LTCreateChannelResponse>) :
    LTCallbackResultListener<LTCreateChannelResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        // After this terminal error, later onResult calls on the same listener reach no
        // subscriber.
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTCreateChannelResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }

}
