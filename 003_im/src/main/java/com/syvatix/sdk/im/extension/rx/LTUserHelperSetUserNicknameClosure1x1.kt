/*
 * Wraps the nickname update callback as an RxJava Observable. Errors go to the emitter, and a
 * successful profile response is emitted, then completes the stream.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.users.LTSetUserProfileResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTUserHelperSetUserNicknameClosure1x1(private val emitter: ObservableEmitter<LTSetUserProfileResponse>) :
    LTCallbackResultListener<LTSetUserProfileResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTSetUserProfileResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }
}
