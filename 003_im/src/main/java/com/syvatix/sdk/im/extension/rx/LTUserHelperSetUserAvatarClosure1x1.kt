/*
 * Adapts the avatar upload callback into an RxJava Observable that can emit several results before
 * it ends. Errors are passed to the emitter and end the stream, and each result is forwarded as it
 * arrives.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.message.LTFileMessageStatus
import com.syvatix.sdk.im.users.LTUserProfileFileResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTUserHelperSetUserAvatarClosure1x1(private val emitter: ObservableEmitter<LTUserProfileFileResponse>) :
    LTCallbackResultListener<LTUserProfileFileResponse> {

    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTUserProfileFileResponse) {
        // Every result, whether progress or final, reaches subscribers before the completion
        // check.
        emitter.onNext(result)
        // Upload progress results keep the stream open; only the final message status completes it
        if (result.getFileMessageStatus() == LTFileMessageStatus.STATUS_MESSAGE) {
            emitter.onComplete()
        }
    }
}
