/*
 * Exposes the push token callback as an RxJava Observable. An error is passed to the emitter, and
 * a token response is emitted and followed at once by completion.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.users.LTUserPushTokenResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTUserHelperSetUserPushTokenClosure1x1(private val emitter: ObservableEmitter<LTUserPushTokenResponse>) :
    LTCallbackResultListener<LTUserPushTokenResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTUserPushTokenResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }
}
