/*
 * Lets the join-channel callback drive an RxJava Observable: onResult emits the
 * LTJoinChannelResponse and completes, and onError ends the stream with the error.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTJoinChannelResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

class LTChannelHelperJoinChannelClosure1x1(private val emitter: ObservableEmitter<LTJoinChannelResponse>):
        LTCallbackResultListener<LTJoinChannelResponse> {
    override fun onError(errorInfo: LTErrorInfo) {
        // No item is emitted on this path, so subscribers see only the error.
        emitter.onError(errorInfo)
    }

    override fun onResult(result: LTJoinChannelResponse) {
        emitter.onNext(result)
        emitter.onComplete()
    }

}
