/*
 * Turns the device mute callback into an RxJava Observable. An error is passed to the emitter,
 * while a result is emitted and immediately completes the stream.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.users.LTUserDeviceMuteResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTUserHelperSetUserDeviceMuteClosure1x1(private val emitter: ObservableEmitter<LTUserDeviceMuteResponse>) :
    LTCallbackResultListener<LTUserDeviceMuteResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTUserDeviceMuteResponse) {
        emitter.onNext(result)
        // This must follow onNext, because values emitted after completion are dropped.
        emitter.onComplete()
    }
}
