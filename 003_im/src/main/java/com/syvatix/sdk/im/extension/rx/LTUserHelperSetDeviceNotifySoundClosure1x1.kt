/*
 * Bridges the callback-style device notify sound call into an RxJava Observable. An error is
 * passed to the emitter, and a result is emitted and then completes the stream.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.users.LTUserDeviceNotifySoundResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTUserHelperSetDeviceNotifySoundClosure1x1(private val emitter: ObservableEmitter<LTUserDeviceNotifySoundResponse>) :
    LTCallbackResultListener<LTUserDeviceNotifySoundResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTUserDeviceNotifySoundResponse) {
        emitter.onNext(result)
        // Completing after the single result lets subscribers waiting for the stream to end
        // finish.
        emitter.onComplete()
    }
}
