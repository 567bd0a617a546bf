/*
 * Bridges the SDK's callback listeners to RxJava: a wrapper builds the matching closure around its
 * Observable's emitter and hands that closure to the SDK as the listener. Single-reply calls use
 * ResultClosure, which forwards errors, emits results and completes once its done check passes.
 * Streamed calls use ObserverClosure, which forwards each signal as it arrives. Each named closure
 * delegates every listener method to a fresh ResultClosure or ObserverClosure that holds only its
 * own emitter, so nothing is shared between calls.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTChannelPreferenceResponse
import com.syvatix.sdk.im.channels.LTChannelProfileFileResponse
import com.syvatix.sdk.im.channels.LTChannelProfileResponse
import com.syvatix.sdk.im.channels.LTMemberRoleResponse
import com.syvatix.sdk.im.channels.LTSetChannelMemberProfileResponse
import com.syvatix.sdk.im.message.LTBroadcastMessageResponse
import com.syvatix.sdk.im.message.LTCastVoteResponse
import com.syvatix.sdk.im.message.LTChatResponse
import com.syvatix.sdk.im.message.LTCreateVoteResponse
import com.syvatix.sdk.im.message.LTDeleteAllMessagesResponse
import com.syvatix.sdk.im.message.LTDeleteChannelMessageResponse
import com.syvatix.sdk.im.message.LTDeleteMessagesResponse
import com.syvatix.sdk.im.message.LTFileMessageResponse
import com.syvatix.sdk.im.message.LTFileMessageStatus
import com.syvatix.sdk.im.message.LTForwardMessageResponse
import com.syvatix.sdk.im.message.LTMarkReadNewsResponse
import com.syvatix.sdk.im.message.LTMarkReadResponse
import com.syvatix.sdk.im.message.LTRecallMessagesResponse
import com.syvatix.sdk.im.message.LTScheduledMessageResponse
import com.syvatix.sdk.im.message.LTSendMessageResponse
import com.syvatix.sdk.im.message.LTSetMessageAttrResponse
import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse
import com.syvatix.sdk.im.queries.LTQueryChannelsResponse
import com.syvatix.sdk.im.queries.LTQueryMessageAttrResponse
import com.syvatix.sdk.im.queries.LTQueryMessageReadCountResponse
import com.syvatix.sdk.im.queries.LTQueryMessageReadUsersResponse
import com.syvatix.sdk.im.queries.LTQueryMessageResponse
import com.syvatix.sdk.im.queries.LTQueryUnreadChannelsResponse
import com.syvatix.sdk.im.queries.LTQueryVoteOptionResponse
import com.syvatix.sdk.im.queries.LTQueryVoteResponse
import com.syvatix.sdk.listener.LTCallbackObserverListener
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import io.reactivex.ObservableEmitter

/**
 * Relays a result callback into an Rx emitter: each result is emitted, and the stream completes
 * once [done] holds for a result (by default at the first).
 */
internal class ResultClosure<T : Any>(
    private val emitter: ObservableEmitter<T>,
    private val done: (T) -> Boolean = { true }
) : LTCallbackResultListener<T> {
    // This ends the stream with the error; RxJava's create emitter ignores later onNext and
    // onComplete calls, so results after an error are dropped.
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    // onNext must come before the done check, because completing first would make the emitter drop
    // this result. With the default done, a reply is emitted and the stream completes at once, and
    // any later reply on the same listener is dropped.
    override fun onResult(result: T) {
        emitter.onNext(result)
        if (done(result)) {
            emitter.onComplete()
        }
    }
}

/**
 * Relays a streamed callback into an Rx emitter.
 */
internal class ObserverClosure<T : Any>(private val emitter: ObservableEmitter<T>) : LTCallbackObserverListener<T> {
    override fun onError(errorInfo: LTErrorInfo) {
        emitter.onError(errorInfo)
    }

    /**
     * Every item is passed on unchanged, and none of them completes the stream; only onComplete or
     * onError from the listener's caller ends it.
     */
    override fun onNext(result: T) {
        emitter.onNext(result)
    }

    /**
     * A stream whose caller never calls this stays open until it is disposed.
     */
    override fun onComplete() {
        emitter.onComplete()
    }
}

/*
 * The closures the Rx wrappers name. Each is its own class that implements the listener with its
 * reply type as the type argument: LTIMManager.sendMessagePacket picks the reply class from the
 * listener's first generic interface, which a generic class or a typealias would not give.
 */

class LTChannelHelperSetMemberRoleClosure1x1(emitter: ObservableEmitter<LTMemberRoleResponse>) :
    LTCallbackResultListener<LTMemberRoleResponse> by ResultClosure(emitter)

/**
 * Same as the closure above but with LTSetChannelMemberProfileResponse as the type argument, the
 * reply for several members.
 */
class LTChannelHelperSetMemberRoleClosure2x1(emitter: ObservableEmitter<LTSetChannelMemberProfileResponse>) :
    LTCallbackResultListener<LTSetChannelMemberProfileResponse> by ResultClosure(emitter)

/**
 * Mute, ring tone and nickname settings share LTChannelPreferenceResponse as their reply type, but
 * each has its own class, so each wrapper names a distinct listener type.
 */
class LTChannelHelperSetChannelMuteClosure1x1(emitter: ObservableEmitter<LTChannelPreferenceResponse>) :
    LTCallbackResultListener<LTChannelPreferenceResponse> by ResultClosure(emitter)

class LTChannelHelperSetChannelRingToneClosure1x1(emitter: ObservableEmitter<LTChannelPreferenceResponse>) :
    LTCallbackResultListener<LTChannelPreferenceResponse> by ResultClosure(emitter)

class LTChannelHelperSetChannelUserNicknameClosure1x1(emitter: ObservableEmitter<LTChannelPreferenceResponse>) :
    LTCallbackResultListener<LTChannelPreferenceResponse> by ResultClosure(emitter)

/**
 * Subject, ext properties, custom attribute and ranking changes all reply with
 * LTChannelProfileResponse, whose channelProfile map holds the changed fields.
 */
class LTChannelHelperSetChannelSubjectClosure1x1(emitter: ObservableEmitter<LTChannelProfileResponse>) :
    LTCallbackResultListener<LTChannelProfileResponse> by ResultClosure(emitter)

class LTChannelHelperSetChannelExtPropertiesClosure1x1(emitter: ObservableEmitter<LTChannelProfileResponse>) :
    LTCallbackResultListener<LTChannelProfileResponse> by ResultClosure(emitter)

/**
 * With Boolean as the type argument, Boolean is the reply class taken from this listener's generic
 * interface; one value is emitted and then the stream completes.
 */
class LTChannelHelperSetChannelChPropertiesClosure1x1(emitter: ObservableEmitter<Boolean>) :
    LTCallbackResultListener<Boolean> by ResultClosure(emitter)

class LTChannelHelperSetChannelCustomAttrClosure1x1(emitter: ObservableEmitter<LTChannelProfileResponse>) :
    LTCallbackResultListener<LTChannelProfileResponse> by ResultClosure(emitter)

class LTChannelHelperSetChannelRankingClosure1x1(emitter: ObservableEmitter<LTChannelProfileResponse>) :
    LTCallbackResultListener<LTChannelProfileResponse> by ResultClosure(emitter)

/**
 * These channel queries leave done at its default, so each completes after its first reply.
 */
class LTChannelHelperQueryCorpChannelListClosure1x1(emitter: ObservableEmitter<LTQueryChannelsResponse>) :
    LTCallbackResultListener<LTQueryChannelsResponse> by ResultClosure(emitter)

class LTChannelHelperQueryChannelsReadTimeClosure1x1(emitter: ObservableEmitter<LTQueryChannelsReadTimeResponse>) :
    LTCallbackResultListener<LTQueryChannelsReadTimeResponse> by ResultClosure(emitter)

class LTChannelHelperQueryUnreadChannelsClosure1x1(emitter: ObservableEmitter<LTQueryUnreadChannelsResponse>) :
    LTCallbackResultListener<LTQueryUnreadChannelsResponse> by ResultClosure(emitter)

/**
 * The four message-query closures and the schedule one all use LTQueryMessageResponse; only their
 * class names differ.
 */
class LTMessageHelperQueryMessageClosure1x1(emitter: ObservableEmitter<LTQueryMessageResponse>) :
    LTCallbackResultListener<LTQueryMessageResponse> by ResultClosure(emitter)

/**
 * A distinct class per query variant lets each wrapper pass its own listener type, even though the
 * reply class is the same.
 */
class LTMessageHelperQueryMessageClosure2x1(emitter: ObservableEmitter<LTQueryMessageResponse>) :
    LTCallbackResultListener<LTQueryMessageResponse> by ResultClosure(emitter)

class LTMessageHelperQueryMessageClosure3x1(emitter: ObservableEmitter<LTQueryMessageResponse>) :
    LTCallbackResultListener<LTQueryMessageResponse> by ResultClosure(emitter)

class LTMessageHelperQueryMessageClosure4x1(emitter: ObservableEmitter<LTQueryMessageResponse>) :
    LTCallbackResultListener<LTQueryMessageResponse> by ResultClosure(emitter)

class LTMessageHelperQueryScheduleMessageClosure1x1(emitter: ObservableEmitter<LTQueryMessageResponse>) :
    LTCallbackResultListener<LTQueryMessageResponse> by ResultClosure(emitter)

class LTMessageHelperQueryMessageAttrClosure1x1(emitter: ObservableEmitter<LTQueryMessageAttrResponse>) :
    LTCallbackResultListener<LTQueryMessageAttrResponse> by ResultClosure(emitter)

/**
 * Read count and read users come back as separate response types, and each completes after one
 * reply.
 */
class LTMessageHelperQueryMessageReadCountClosure1x1(emitter: ObservableEmitter<LTQueryMessageReadCountResponse>) :
    LTCallbackResultListener<LTQueryMessageReadCountResponse> by ResultClosure(emitter)

class LTMessageHelperQueryMessageReadUsersClosure1x1(emitter: ObservableEmitter<LTQueryMessageReadUsersResponse>) :
    LTCallbackResultListener<LTQueryMessageReadUsersResponse> by ResultClosure(emitter)

/**
 * A text send ends on its first reply, because unlike the file send below it has no progress
 * stage.
 */
class LTMessageHelperSendTextMessageClosure1x1(emitter: ObservableEmitter<LTSendMessageResponse>) :
    LTCallbackResultListener<LTSendMessageResponse> by ResultClosure(emitter)

/**
 * Setting a message attribute completes after one LTSetMessageAttrResponse.
 */
class LTMessageHelperSetMessageAttrClosure1x1(emitter: ObservableEmitter<LTSetMessageAttrResponse>) :
    LTCallbackResultListener<LTSetMessageAttrResponse> by ResultClosure(emitter)

class LTMessageHelperSendChatClosure1x1(emitter: ObservableEmitter<LTChatResponse>) :
    LTCallbackResultListener<LTChatResponse> by ResultClosure(emitter)

class LTMessageHelperForwardMessageClosure1x1(emitter: ObservableEmitter<LTForwardMessageResponse>) :
    LTCallbackResultListener<LTForwardMessageResponse> by ResultClosure(emitter)

class LTMessageHelperScheduledMessageClosure1x1(emitter: ObservableEmitter<LTScheduledMessageResponse>) :
    LTCallbackResultListener<LTScheduledMessageResponse> by ResultClosure(emitter)

class LTMessageHelperSendBroadcastMessagesClosure1x1(emitter: ObservableEmitter<LTBroadcastMessageResponse>) :
    LTCallbackResultListener<LTBroadcastMessageResponse> by ResultClosure(emitter)

class LTMessageHelperDeleteMessagesClosure1x1(emitter: ObservableEmitter<LTDeleteMessagesResponse>) :
    LTCallbackResultListener<LTDeleteMessagesResponse> by ResultClosure(emitter)

/**
 * Like the other deletes, this completes after the first reply, since done keeps its default.
 */
class LTMessageHelperDeleteChannelMessagesClosure1x1(emitter: ObservableEmitter<LTDeleteChannelMessageResponse>) :
    LTCallbackResultListener<LTDeleteChannelMessageResponse> by ResultClosure(emitter)

class LTMessageHelperDeleteAllMessagesClosure1x1(emitter: ObservableEmitter<LTDeleteAllMessagesResponse>) :
    LTCallbackResultListener<LTDeleteAllMessagesResponse> by ResultClosure(emitter)

class LTMessageHelperMarkReadClosure1x1(emitter: ObservableEmitter<LTMarkReadResponse>) :
    LTCallbackResultListener<LTMarkReadResponse> by ResultClosure(emitter)

class LTMessageHelperMarkReadNewsClosure1x1(emitter: ObservableEmitter<LTMarkReadNewsResponse>) :
    LTCallbackResultListener<LTMarkReadNewsResponse> by ResultClosure(emitter)

/**
 * Vote creation replies with LTCreateVoteResponse, which holds the options and voting rules.
 */
class LTMessageHelperCreateVoteClosure1x1(emitter: ObservableEmitter<LTCreateVoteResponse>) :
    LTCallbackResultListener<LTCreateVoteResponse> by ResultClosure(emitter)

class LTMessageHelperCastVoteClosure1x1(emitter: ObservableEmitter<LTCastVoteResponse>) :
    LTCallbackResultListener<LTCastVoteResponse> by ResultClosure(emitter)

/**
 * Both voting-list closures reply with LTQueryVoteResponse and end after one reply.
 */
class LTMessageHelperQueryVotingListClosure1x1(emitter: ObservableEmitter<LTQueryVoteResponse>) :
    LTCallbackResultListener<LTQueryVoteResponse> by ResultClosure(emitter)

class LTMessageHelperQueryVotingListClosure2x1(emitter: ObservableEmitter<LTQueryVoteResponse>) :
    LTCallbackResultListener<LTQueryVoteResponse> by ResultClosure(emitter)

class LTMessageHelperQueryVotingOptionListClosure1x1(emitter: ObservableEmitter<LTQueryVoteOptionResponse>) :
    LTCallbackResultListener<LTQueryVoteOptionResponse> by ResultClosure(emitter)

// File sends and avatar uploads report progress (STATUS_FILE) first; only STATUS_MESSAGE ends them.
class LTChannelHelperSetChannelAvatarClosure1x1(emitter: ObservableEmitter<LTChannelProfileFileResponse>) :
    LTCallbackResultListener<LTChannelProfileFileResponse> by ResultClosure(emitter, { it.getFileMessageStatus() == LTFileMessageStatus.STATUS_MESSAGE })

/**
 * A progress result with STATUS_FILE is emitted and leaves the stream open; the next result with
 * STATUS_MESSAGE is emitted and then completes it. If no STATUS_MESSAGE result ever arrives, the
 * stream ends only through onError.
 */
class LTMessageHelperSendFileMessageClosure1x1(emitter: ObservableEmitter<LTFileMessageResponse>) :
    LTCallbackResultListener<LTFileMessageResponse> by ResultClosure(emitter, { it.getFileMessageStatus() == LTFileMessageStatus.STATUS_MESSAGE })

/**
 * Recall replies come through the observer listener, so several results can be emitted, and the
 * stream ends only when the listener's caller calls onComplete or onError.
 */
class LTMessageHelperRecallMessageClosure1x1(emitter: ObservableEmitter<LTRecallMessagesResponse>) :
    LTCallbackObserverListener<LTRecallMessagesResponse> by ObserverClosure(emitter)

/**
 * Same reply type and behaviour as the closure above, under its own class name.
 */
class LTMessageHelperRecallMessageClosure2x1(emitter: ObservableEmitter<LTRecallMessagesResponse>) :
    LTCallbackObserverListener<LTRecallMessagesResponse> by ObserverClosure(emitter)
