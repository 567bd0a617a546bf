/*
 * Bridges the channel-member query callback to RxJava, emitting the returned
 * LTQueryChannelMembersResponse as a single item and then completing, or ending the stream with
 * the error.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.queries.LTQueryChannelMembersResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperQueryChannelMembersByChIDClosure1x1(private val emitter: ObservableEmitter<LTQueryChannelMembersResponse>):
        LTCallbackResultListener<LTQueryChannelMembersResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTQueryChannelMembersResponse) {
        emitter.onNext(result)
        // Completing after one item lets the Observable be consumed with operators such as
        // firstOrError or singleOrError without waiting.
        emitter.onComplete()
    }

}
