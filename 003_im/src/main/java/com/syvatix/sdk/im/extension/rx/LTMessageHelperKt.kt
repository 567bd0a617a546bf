/*
 * Turns the callback-based request methods of LTMessageHelper into RxJava Observables, with one
 * extension per request for queries, sending, deletion and recall, read marking and voting. Each
 * extension works the same way: Observable.create waits until someone subscribes, then passes the
 * caller's arguments to the helper method of the same shape, along with a closure object built
 * around the emitter. The lambda never emits anything itself, so each Observable produces only
 * what its closure pushes into that emitter. Because create runs its block once per subscriber,
 * every subscription starts a new helper request; these functions keep no state of their own.
 */
package com.syvatix.sdk.im.extension.rx

import com.syvatix.sdk.im.channels.LTChannelType
import com.syvatix.sdk.im.message.LTBroadcastMessageResponse
import com.syvatix.sdk.im.message.LTCastVoteResponse
import com.syvatix.sdk.im.message.LTChatResponse
import com.syvatix.sdk.im.message.LTCreateVoteResponse
import com.syvatix.sdk.im.message.LTDeleteAllMessagesResponse
import com.syvatix.sdk.im.message.LTDeleteChannelMessageResponse
import com.syvatix.sdk.im.message.LTDeleteMessagesResponse
import com.syvatix.sdk.im.message.LTFileMessageResponse
import com.syvatix.sdk.im.message.LTForwardMessageResponse
import com.syvatix.sdk.im.message.LTMarkReadNewsResponse
import com.syvatix.sdk.im.message.LTMarkReadResponse
import com.syvatix.sdk.im.message.LTMessage
import com.syvatix.sdk.im.message.LTMessageAttr
import com.syvatix.sdk.im.message.LTMessageHelper
import com.syvatix.sdk.im.message.LTRecallMessagesResponse
import com.syvatix.sdk.im.message.LTScheduledMessageResponse
import com.syvatix.sdk.im.message.LTSendMessageResponse
import com.syvatix.sdk.im.message.LTSetMessageAttrResponse
import com.syvatix.sdk.im.message.LTVoteOption
import com.syvatix.sdk.im.queries.LTQueryMessageAttrResponse
import com.syvatix.sdk.im.queries.LTQueryMessageReadCountResponse
import com.syvatix.sdk.im.queries.LTQueryMessageReadUsersResponse
import com.syvatix.sdk.im.queries.LTQueryMessageResponse
import com.syvatix.sdk.im.queries.LTQueryVoteOptionResponse
import com.syvatix.sdk.im.queries.LTQueryVoteResponse
import io.reactivex.Observable

/**
 * Looks up a single message: only transID and msgID are passed on, and the emitter is wrapped in
 * the first queryMessage closure class.
 */
fun LTMessageHelper.queryMessage(
    transID: String,
    msgID: String
): Observable<LTQueryMessageResponse> {
    // If the helper call throws synchronously inside this create block, RxJava catches the
    // exception and delivers it to the subscriber as onError instead of letting it escape from
    // subscribe.
    return Observable.create { emitter ->
        this.queryMessage(
            transID,
            msgID,
            LTMessageHelperQueryMessageClosure1x1(emitter)
        )
    }
}

/**
 * Pages messages from a timestamp. chID may be null and is passed on as is, and markTS and afterN
 * are not range-checked here.
 */
fun LTMessageHelper.queryMessage(
    transID: String,
    chID: String?,
    markTS: Long,
    afterN: Int
): Observable<LTQueryMessageResponse> {
    return Observable.create { emitter ->
        this.queryMessage(
            transID,
            chID,
            markTS,
            afterN,
            LTMessageHelperQueryMessageClosure2x1(emitter)
        )
    }
}

/**
 * Adds the nullable msgCategory and groupID filters to the timestamp paging form; a null is passed
 * on as null, with no default put in its place.
 */
fun LTMessageHelper.queryMessage(
    transID: String,
    chID: String?,
    markTS: Long,
    afterN: Int,
    msgCategory: String?,
    groupID: String?
): Observable<LTQueryMessageResponse> {
    return Observable.create { emitter ->
        this.queryMessage(
            transID,
            chID,
            markTS,
            afterN,
            msgCategory,
            groupID,
            LTMessageHelperQueryMessageClosure3x1(emitter)
        )
    }
}

/**
 * Has the same number of parameters as the timestamp overload, so Kotlin picks the overload by the
 * type of the third argument. queryMessage(t, ch, 5000L, 20, null, null) binds markTS, while
 * queryMessage(t, ch, "m1", 20, null, null) binds markMsgID. A literal null in that position can
 * only match this overload, because markTS is a non-null Long.
 */
fun LTMessageHelper.queryMessage(
    transID: String,
    chID: String?,
    markMsgID: String?,
    afterN: Int,
    msgCategory: String?,
    groupID: String?
): Observable<LTQueryMessageResponse> {
    return Observable.create { emitter ->
        this.queryMessage(
            transID,
            chID,
            markMsgID,
            afterN,
            msgCategory,
            groupID,
            LTMessageHelperQueryMessageClosure4x1(emitter)
        )
    }
}

/**
 * Returns the same LTQueryMessageResponse type as queryMessage, but through its own closure class,
 * so its results reach the emitter by a separate path.
 */
fun LTMessageHelper.queryScheduleMessage(
    transID: String,
    markTS: Long,
    afterN: Int
): Observable<LTQueryMessageResponse> {
    return Observable.create { emitter ->
        this.queryScheduleMessage(
            transID,
            markTS,
            afterN,
            LTMessageHelperQueryScheduleMessageClosure1x1(emitter)
        )
    }
}

fun LTMessageHelper.queryMessageAttr(
    transID: String,
    markTS: Long,
    afterN: Int
): Observable<LTQueryMessageAttrResponse> {
    return Observable.create { emitter ->
        this.queryMessageAttr(
            transID,
            markTS,
            afterN,
            LTMessageHelperQueryMessageAttrClosure1x1(emitter)
        )
    }
}

/**
 * msgIDs is handed to the helper as the caller's own list; this code does not check it for
 * emptiness.
 */
fun LTMessageHelper.queryMessageReadCount(
    transID: String,
    msgIDs: MutableList<String>
): Observable<LTQueryMessageReadCountResponse> {
    return Observable.create { emitter ->
        this.queryMessageReadCount(
            transID,
            msgIDs,
            LTMessageHelperQueryMessageReadCountClosure1x1(emitter)
        )
    }
}

/**
 * lastReadTime and count are passed on unchanged as the paging cursor and page size for the
 * read-user lookup.
 */
fun LTMessageHelper.queryMessageReadUsers(
    transID: String,
    msgID: String,
    lastReadTime: Long,
    count: Int
): Observable<LTQueryMessageReadUsersResponse> {
    return Observable.create { emitter ->
        this.queryMessageReadUsers(
            transID,
            msgID,
            lastReadTime,
            count,
            LTMessageHelperQueryMessageReadUsersClosure1x1(emitter)
        )
    }
}

/*********************************************************************************************************************
 * Message Sending APIs
 *********************************************************************************************************************/

fun LTMessageHelper.sendFileMessage(
    message: LTMessage
): Observable<LTFileMessageResponse> {
    // Calls the same helper sendMessage as sendTextMessage. Only the closure class differs, so the
    // LTFileMessageResponse type comes from choosing this extension, not from anything inside the
    // message.
    return Observable.create { emitter ->
        this.sendMessage(
            message,
            LTMessageHelperSendFileMessageClosure1x1(emitter)
        )
    }
}

fun LTMessageHelper.sendTextMessage(
    message: LTMessage
): Observable<LTSendMessageResponse> {
    // Shares sendMessage with sendFileMessage; picking this extension is what makes the result an
    // LTSendMessageResponse.
    return Observable.create { emitter ->
        this.sendMessage(message, LTMessageHelperSendTextMessageClosure1x1(emitter))
    }
}

fun LTMessageHelper.setMessageAttr(
    transID: String,
    msgAttrs: List<LTMessageAttr>
): Observable<LTSetMessageAttrResponse> {
    // msgAttrs is passed through as given; an empty list is not rejected at this layer.
    return Observable.create { emitter ->
        this.setMessageAttr(
            transID,
            msgAttrs,
            LTMessageHelperSetMessageAttrClosure1x1(emitter)
        )
    }
}

fun LTMessageHelper.sendChat(
    transID: String,
    userID: String,
    resource: String,
    body: String
): Observable<LTChatResponse> {
    // userID, resource and body are passed on without any checks, in the same order the helper's
    // sendChat receives them.
    return Observable.create { emitter ->
        this.sendChat(
            transID,
            userID,
            resource,
            body,
            LTMessageHelperSendChatClosure1x1(emitter)
        )
    }
}

fun LTMessageHelper.forwardMessage(
    transID: String,
    msgIDs: MutableList<String>,
    chIDs: MutableList<String>
): Observable<LTForwardMessageResponse> {
    return Observable.create { emitter ->
        this.forwardMessage(
            transID,
            msgIDs,
            chIDs,
            LTMessageHelperForwardMessageClosure1x1(emitter)
        )
    }
}

/**
 * The parameter order differs from the helper call. Callers pass chIDs before messages, and the
 * block swaps them so the helper receives messages first and then chIDs. Keep this mapping if
 * either signature changes.
 */
fun LTMessageHelper.scheduledMessage(
    transID: String,
    chIDs: MutableList<String>,
    messages: List<LTMessage>,
    timeToSend: Long
): Observable<LTScheduledMessageResponse> {
    return Observable.create { emitter ->
        this.scheduledMessage(
            transID,
            messages,
            chIDs,
            timeToSend,
            LTMessageHelperScheduledMessageClosure1x1(emitter)
        )
    }
}

/**
 *  Use this method to send a one or multiples message to all channels mentioned in chIDs.
 */
fun LTMessageHelper.sendBroadcastMessages(
    transID: String,
    messages: List<LTMessage>,
    chIDs: MutableList<String>
): Observable<LTBroadcastMessageResponse> {
    // Calls the helper method broadcastMessage even though this extension is named
    // sendBroadcastMessages, so searching for callers needs both names.
    return Observable.create { emitter ->
        this.broadcastMessage(
            transID,
            messages,
            chIDs,
            LTMessageHelperSendBroadcastMessagesClosure1x1(emitter)
        )
    }
}

/*********************************************************************************************************************
 * Message Deletion APIs
 *********************************************************************************************************************/

fun LTMessageHelper.deleteMessages(
    transID: String,
    msgIDs: MutableList<String>
): Observable<LTDeleteMessagesResponse> {
    // Passes the list of message IDs to delete along with the deleteMessages closure; it does
    // nothing to the list first.
    return Observable.create { emitter ->
        this.deleteMessages(transID, msgIDs, LTMessageHelperDeleteMessagesClosure1x1(emitter))
    }
}

fun LTMessageHelper.deleteChannelMessages(
    transID: String,
    chID: String
): Observable<LTDeleteChannelMessageResponse> {
    // Targets the single channel given by chID through the helper's deleteChannelMessages.
    return Observable.create { emitter ->
        this.deleteChannelMessages(
            transID,
            chID,
            LTMessageHelperDeleteChannelMessagesClosure1x1(emitter)
        )
    }
}

fun LTMessageHelper.recallMessage(
    transID: String,
    msgIDs: MutableList<String>,
    silentMode: Boolean
): Observable<LTRecallMessagesResponse> {
    // The overload without customInfo uses the first recall closure class; both recall overloads
    // emit LTRecallMessagesResponse.
    return Observable.create { emitter ->
        this.recallMessage(
            transID,
            msgIDs,
            silentMode,
            LTMessageHelperRecallMessageClosure1x1(emitter)
        )
    }
}

fun LTMessageHelper.recallMessage(
    transID: String,
    msgIDs: MutableList<String>,
    silentMode: Boolean,
    customInfo: String?
): Observable<LTRecallMessagesResponse> {
    // Adds the nullable customInfo and switches to the second recall closure class, so the two
    // recall variants can report their results separately.
    return Observable.create { emitter ->
        this.recallMessage(
            transID,
            msgIDs,
            silentMode,
            customInfo,
            LTMessageHelperRecallMessageClosure2x1(emitter)
        )
    }
}

fun LTMessageHelper.deleteAllMessages(
    transID: String
): Observable<LTDeleteAllMessagesResponse> {
    // Takes only transID; nothing limits the scope of the deletion at this layer.
    return Observable.create { emitter ->
        this.deleteAllMessages(transID, LTMessageHelperDeleteAllMessagesClosure1x1(emitter))
    }
}

fun LTMessageHelper.markRead(
    transID: String,
    chID: String,
    markTS: Long
): Observable<LTMarkReadResponse> {
    // Marks a channel read up to markTS. The timestamp goes to the helper unchanged, with no check
    // against the current time.
    return Observable.create { emitter ->
        this.markRead(
            transID,
            chID,
            markTS,
            LTMessageHelperMarkReadClosure1x1(emitter)
        )
    }
}

fun LTMessageHelper.markReadNews(
    transID: String,
    chID: String,
    msgID: String?,
    markTS: Long
): Observable<LTMarkReadNewsResponse> {
    // Unlike markRead, this also carries a nullable msgID next to markTS; both are passed on as
    // given.
    return Observable.create { emitter ->
        this.markReadNews(
            transID,
            chID,
            msgID,
            markTS,
            LTMessageHelperMarkReadNewsClosure1x1(emitter)
        )
    }

}

fun LTMessageHelper.createVote(
    transID: String,
    chID: String,
    chType: LTChannelType,
    subject: String,
    voteOptions: List<LTVoteOption>,
    fileSize: Long?,
    timeToStartVote: Long?,
    timeToCloseVote: Long?
): Observable<LTCreateVoteResponse> {
    // fileSize, timeToStartVote and timeToCloseVote are nullable and reach the helper as null when
    // left out. Here no defaults are put in and the start time is not compared with the close
    // time.
    return Observable.create { emitter ->
        this.createVote(
            transID,
            chID,
            chType,
            subject,
            voteOptions,
            fileSize,
            timeToStartVote,
            timeToCloseVote,
            LTMessageHelperCreateVoteClosure1x1(emitter)
        )
    }

}

fun LTMessageHelper.castVote(
    transID: String,
    optionMsgID: String
): Observable<LTCastVoteResponse> {
    // Casts a vote by option message ID alone; the channel is not given here.
    return Observable.create { emitter ->
        this.castVote(
            transID,
            optionMsgID,
            LTMessageHelperCastVoteClosure1x1(emitter)
        )
    }

}

fun LTMessageHelper.queryVotingList(
    transID: String,
    chID: String,
    markTS: Long,
    afterN: Int
): Observable<LTQueryVoteResponse> {
    // The paging overload: it lists votes in a channel from markTS, afterN at a time, through the
    // first voting-list closure.
    return Observable.create { emitter ->
        this.queryVotingList(
            transID,
            chID,
            markTS,
            afterN,
            LTMessageHelperQueryVotingListClosure1x1(emitter)
        )
    }

}

fun LTMessageHelper.queryVotingList(
    transID: String,
    msgID: String
): Observable<LTQueryVoteResponse> {
    // Fetches votes for a single msgID through a second closure class, while returning the same
    // LTQueryVoteResponse type as the paging overload.
    return Observable.create { emitter ->
        this.queryVotingList(transID, msgID, LTMessageHelperQueryVotingListClosure2x1(emitter))
    }

}

fun LTMessageHelper.queryVotingOptionList(
    transID: String,
    optionMsgIDs: List<String>
): Observable<LTQueryVoteOptionResponse> {
    // optionMsgIDs is a read-only List, unlike the MutableList parameters elsewhere, and is passed
    // on unchanged.
    return Observable.create { emitter ->
        this.queryVotingOptionList(
            transID,
            optionMsgIDs,
            LTMessageHelperQueryVotingOptionListClosure1x1(emitter)
        )
    }

}
