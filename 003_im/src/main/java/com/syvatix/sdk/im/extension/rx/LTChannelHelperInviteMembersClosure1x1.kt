/*
 * Bridges the invite-members callback to an ObservableEmitter, so inviting members yields an
 * Observable of one LTInviteMemberResponse that then completes or errors.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTInviteMemberResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperInviteMembersClosure1x1(private val emitter: ObservableEmitter<LTInviteMemberResponse>):
        LTCallbackResultListener<LTInviteMemberResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTInviteMemberResponse) {
        emitter.onNext(result)
        // Terminates the stream, so a second onResult on this listener would be ignored by the
        // emitter.
        emitter.onComplete()
    }

}
