package com.syvatix.sdk.im.message;

import androidx.annotation.Nullable;

import com.syvatix.sdk.im.channels.LTChannelType;
import com.syvatix.sdk.im.queries.LTQueryMessageAttrResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadCountResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageReadUsersResponse;
import com.syvatix.sdk.im.queries.LTQueryMessageResponse;
import com.syvatix.sdk.im.queries.LTQueryVoteOptionResponse;
import com.syvatix.sdk.im.queries.LTQueryVoteResponse;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;

import java.util.List;

import lombok.NonNull;

/**
 * Package-private contract for message operations. Each call reports through a nullable listener,
 * so an implementation must check it before delivering a result or error.
 */
interface LTMessageHelperCallback {

    /**
     * Looks up a single message by its msgID.
     */
    void queryMessage(
            @NonNull String transID,
            @NonNull String msgID,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);


    /**
     * Pages through history starting from markTS and returning at most afterN entries. A null or
     * empty chID is left out of the query.
     */
    void queryMessage(
            @NonNull String transID,
            @Nullable String chID,
            long markTS,
            int afterN,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Same paging query, optionally filtered by msgCategory and groupID. Null or empty filters are
     * not applied.
     */
    void queryMessage(
            @NonNull String transID,
            @Nullable String chID,
            long markTS,
            int afterN,
            @Nullable String msgCategory,
            @Nullable String groupID,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Pages from the message markMsgID instead of a time, with the same filters. Each of chID,
     * markMsgID, msgCategory and groupID is optional.
     */
    void queryMessage(
            @NonNull String transID,
            @Nullable String chID,
            @Nullable String markMsgID,
            int afterN,
            @Nullable String msgCategory,
            @Nullable String groupID,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Lists the scheduled messages, paged by markTS and afterN.
     */
    void queryScheduleMessage(
            @NonNull String transID,
            long markTS,
            int afterN,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Gets read counts for several messages in one call. The results follow the msgIDs passed in.
     */
    void queryMessageReadCount(
            @NonNull String transID,
            @NonNull List<String> msgIDs,
            @Nullable LTCallbackResultListener<LTQueryMessageReadCountResponse> callback);

    /**
     * Pages through message attributes by markTS and afterN.
     */
    void queryMessageAttr(
            @NonNull String transID,
            long markTS,
            int afterN,
            @Nullable LTCallbackResultListener<LTQueryMessageAttrResponse> callback);

    /**
     * Lists the users who read the message msgID, paged by lastReadTime and count.
     */
    void queryMessageReadUsers(
            @NonNull String transID,
            @NonNull String msgID,
            long lastReadTime,
            int count,
            @Nullable LTCallbackResultListener<LTQueryMessageReadUsersResponse> callback);

    <T extends LTSendMessageResponse> void sendMessage(
            @NonNull LTMessage message,
            @Nullable LTCallbackResultListener<T> callback);

    /**
     * Sends body as a chat message to the user userID, to its resource when one is given.
     */
    void sendChat(
            @NonNull String transID,
            @NonNull String userID,
            @NonNull String resource,
            @NonNull String body,
            @Nullable LTCallbackResultListener<LTChatResponse> callback);

    /**
     * Sets attributes on several messages in one call.
     */
    void setMessageAttr(
            @NonNull String transID,
            @NonNull List<LTMessageAttr> messages,
            @Nullable LTCallbackResultListener<LTSetMessageAttrResponse> callback);

    /**
     * Copies each listed source message into every target channel.
     */
    void forwardMessage(
            @NonNull String transID,
            @NonNull List<String> msgIDs,
            @NonNull List<String> chIDs,
            @Nullable LTCallbackResultListener<LTForwardMessageResponse> callback);

    /**
     * Sends the messages ltMessages to every channel in chIDs at timeToSend.
     */
    void scheduledMessage(
            @NonNull String transID,
            @NonNull List<LTMessage> ltMessages,
            @NonNull List<String> chIDs,
            long timeToSend,
            @Nullable LTCallbackResultListener<LTScheduledMessageResponse> callback);

    /**
     * Sends the messages ltMessages to every channel in chIDs at once.
     */
    void broadcastMessage(
            @NonNull String transID,
            @NonNull List<LTMessage> ltMessages,
            @NonNull List<String> chIDs,
            @Nullable LTCallbackResultListener<LTBroadcastMessageResponse> callback);

    /**
     * Deletes the listed messages.
     */
    void deleteMessages(
            @NonNull String transID,
            @NonNull List<String> msgIDs,
            @Nullable LTCallbackResultListener<LTDeleteMessagesResponse> callback);

    /**
     * Deletes the messages of the channel chID.
     */
    void deleteChannelMessages(
            @NonNull String transID,
            @NonNull String chID,
            @Nullable LTCallbackResultListener<LTDeleteChannelMessageResponse> callback);

    /**
     * Recall a message.
     *
     * @param transID transaction ID of the recall.
     * @param msgIDs list of IDs for the messages to be recalled.
     * @param silentMode true if the messages should be recalled without a notice to the channel.
     * @param callback listener to listen on the results of the method call.
     * @see LTCallbackObserverListener
     */
    void recallMessage(
            @NonNull String transID,
            @NonNull List<String> msgIDs,
            boolean silentMode,
            @Nullable LTCallbackObserverListener<LTRecallMessagesResponse> callback);

    /**
     * Recall a message with custom information.
     *
     * @param transID transaction ID of the recall.
     * @param msgIDs list of IDs for the messages to be recalled.
     * @param silentMode true if the messages should be recalled without a notice to the channel.
     * @param customInfo custom information given to the recall.
     * @param callback listener to listen on the results of the method call.
     * @see LTCallbackObserverListener
     */
    void recallMessage(
            @NonNull String transID,
            @NonNull List<String> msgIDs,
            boolean silentMode,
            @Nullable String customInfo,
            @Nullable LTCallbackObserverListener<LTRecallMessagesResponse> callback);

    /**
     * Deletes all of the user's messages.
     */
    void deleteAllMessages(
            @NonNull String transID,
            @Nullable LTCallbackResultListener<LTDeleteAllMessagesResponse> callback);

    /**
     * Marks the channel chID as read up to markTS.
     */
    void markRead(
            @NonNull String transID,
            @NonNull String chID,
            long markTS,
            @Nullable LTCallbackResultListener<LTMarkReadResponse> callback);

    /**
     * Marks the news message msgID of the channel chID as read up to markTS. msgID has no null
     * annotation.
     */
    void markReadNews(
            @NonNull String transID,
            @NonNull String chID,
            String msgID,
            long markTS,
            @Nullable LTCallbackResultListener<LTMarkReadNewsResponse> callback);

    /**
     * canSelectOptionCount, timeToStartVote and timeToCloseVote are boxed Long values, so callers
     * can leave any of them null.
     */
    void createVote(
            @NonNull String transID,
            @NonNull String chID,
            @NonNull LTChannelType chType,
            @NonNull String voteName,
            @NonNull List<LTVoteOption> options,
            Long canSelectOptionCount,
            Long timeToStartVote,
            Long timeToCloseVote,
            @Nullable LTCallbackResultListener<LTCreateVoteResponse> callback);

    /**
     * Records the caller's choice of one option in a vote.
     */
    void castVote(
            @NonNull String transID,
            @NonNull String votingMsgID,
            @Nullable LTCallbackResultListener<LTCastVoteResponse> callback);

    /**
     * Lists the votes in the channel chID, paged by markTS and afterN.
     */
    void queryVotingList(
            @NonNull String transID,
            @NonNull String chID,
            long markTS,
            int afterN,
            @Nullable LTCallbackResultListener<LTQueryVoteResponse> callback);

    /**
     * Looks up the votes attached to a single message.
     */
    void queryVotingList(
            @NonNull String transID,
            @NonNull String msgID,
            @Nullable LTCallbackResultListener<LTQueryVoteResponse> callback);

    /**
     * Fetches the vote options optionMsgIDs.
     */
    void queryVotingOptionList(
            @NonNull String transID,
            @NonNull List<String> optionMsgIDs,
            @Nullable LTCallbackResultListener<LTQueryVoteOptionResponse> callback);

}
