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
     * Looks up a single message by its transID in the given channel.
     */
    void queryMessage(
            @NonNull String chID,
            @NonNull String transID,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);


    /**
     * Pages through history starting from the timestamp and returning at most limit entries. A
     * null transID means no message is used as an anchor.
     */
    void queryMessage(
            @NonNull String chID,
            @Nullable String transID,
            long timestamp,
            int limit,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Same paging query, optionally filtered by keyword and by a message type given as a string.
     * Null filters are not applied.
     */
    void queryMessage(
            @NonNull String chID,
            @Nullable String transID,
            long timestamp,
            int limit,
            @Nullable String keyword,
            @Nullable String msgTypeString,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Searches by sender, keyword and type, or within the thread under parentMsgID. Each filter is
     * optional.
     */
    void queryMessage(
            @NonNull String chID,
            @Nullable String userID,
            @Nullable String keyword,
            int limit,
            @Nullable String msgTypeString,
            @Nullable String parentMsgID,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Lists messages scheduled in the channel, paged by timestamp and limit.
     */
    void queryScheduleMessage(
            @NonNull String chID,
            long timestamp,
            int limit,
            @Nullable LTCallbackResultListener<LTQueryMessageResponse> callback);

    /**
     * Gets read counts for several messages in one call. The results follow the transIDs passed
     * in.
     */
    void queryMessageReadCount(
            @NonNull String chID,
            @NonNull List<String> transIDs,
            @Nullable LTCallbackResultListener<LTQueryMessageReadCountResponse> callback);

    /**
     * Pages through message attributes in the channel by timestamp and limit.
     */
    void queryMessageAttr(
            @NonNull String chID,
            long timestamp,
            int limit,
            @Nullable LTCallbackResultListener<LTQueryMessageAttrResponse> callback);

    /**
     * Lists the users who read one message, paged by timestamp and limit.
     */
    void queryMessageReadUsers(
            @NonNull String chID,
            @NonNull String transID,
            long timestamp,
            int limit,
            @Nullable LTCallbackResultListener<LTQueryMessageReadUsersResponse> callback);

    <T extends LTSendMessageResponse> void sendMessage(
            @NonNull LTMessage message,
            @Nullable LTCallbackResultListener<T> callback);

    /**
     * Sends a payload that is already encoded as a raw string, together with the version of its
     * format.
     */
    void sendChat(
            @NonNull String chID,
            @NonNull String msgType,
            @NonNull String payloadVersion,
            @NonNull String payloadRaw,
            @Nullable LTCallbackResultListener<LTChatResponse> callback);

    /**
     * Sets attributes on several messages in one call under the given combinedID.
     */
    void setMessageAttr(
            @NonNull String combinedID,
            @NonNull List<LTMessageAttr> msgAttrList,
            @Nullable LTCallbackResultListener<LTSetMessageAttrResponse> callback);

    /**
     * Copies each listed source message into every target channel.
     */
    void forwardMessage(
            @NonNull String fromChID,
            @NonNull List<String> fromTransIDs,
            @NonNull List<String> toChIDs,
            @Nullable LTCallbackResultListener<LTForwardMessageResponse> callback);

    /**
     * sendTimeList is matched to contentList by position, so both lists should be the same length.
     */
    void scheduledMessage(
            @NonNull String chID,
            @NonNull List<LTMessage> contentList,
            @NonNull List<String> sendTimeList,
            long expiredTime,
            @Nullable LTCallbackResultListener<LTScheduledMessageResponse> callback);

    /**
     * Same position-matched pairing of contents and send times as scheduledMessage, but with no
     * expiry time.
     */
    void broadcastMessage(
            @NonNull String chID,
            @NonNull List<LTMessage> contentList,
            @NonNull List<String> sendTimeList,
            @Nullable LTCallbackResultListener<LTBroadcastMessageResponse> callback);

    /**
     * Deletes the listed messages from the channel.
     */
    void deleteMessages(
            @NonNull String chID,
            @NonNull List<String> transIDs,
            @Nullable LTCallbackResultListener<LTDeleteMessagesResponse> callback);

    /**
     * Deletes the messages in the channel that belong to the given user.
     */
    void deleteChannelMessages(
            @NonNull String chID,
            @NonNull String userID,
            @Nullable LTCallbackResultListener<LTDeleteChannelMessageResponse> callback);

    /**
     * Recall a message.
     *
     * @param chID channel ID where the message should be recalled.
     * @param msgIDs list of IDs for the messages to be recalled.
     * @param forAll true if the message should be recalled for everyone, and false if for the caller
     *     only.
     * @param listener listener to listen on the results of the method call.
     * @see LTCallbackObserverListener
     */
    void recallMessage(
            @NonNull String chID,
            @NonNull List<String> msgIDs,
            boolean forAll,
            @Nullable LTCallbackObserverListener<LTRecallMessagesResponse> listener);

    /**
     * Recall a message with reason.
     *
     * @param chID channel ID where the message should be recalled.
     * @param msgIDs list of IDs for the messages to be recalled.
     * @param forAll true if the message should be recalled for everyone, and false if for the caller
     *     only.
     * @param reason Reason why the message was recalled.
     * @param listener listener to listen on the results of the method call.
     * @see LTCallbackObserverListener
     */
    void recallMessage(
            @NonNull String chID,
            @NonNull List<String> msgIDs,
            boolean forAll,
            @Nullable String reason,
            @Nullable LTCallbackObserverListener<LTRecallMessagesResponse> listener);

    /**
     * Deletes every message in the channel.
     */
    void deleteAllMessages(
            @NonNull String chID,
            @Nullable LTCallbackResultListener<LTDeleteAllMessagesResponse> callback);

    /**
     * Marks the channel as read up to channelPos.
     */
    void markRead(
            @NonNull String chID,
            @NonNull String combinedID,
            long channelPos,
            @Nullable LTCallbackResultListener<LTMarkReadResponse> callback);

    /**
     * Marks a news item as read by the given user at readTime. newsID has no null annotation.
     */
    void markReadNews(
            @NonNull String chID,
            @NonNull String userID,
            String newsID,
            long readTime,
            @Nullable LTCallbackResultListener<LTMarkReadNewsResponse> callback);

    /**
     * startTime, endTime and closeTime are boxed Long values, so callers can leave any of them
     * null.
     */
    void createVote(
            @NonNull String senderID,
            @NonNull String transID,
            @NonNull LTChannelType chType,
            @NonNull String title,
            @NonNull List<LTVoteOption> options,
            Long startTime,
            Long endTime,
            Long closeTime,
            @Nullable LTCallbackResultListener<LTCreateVoteResponse> callback);

    /**
     * Records the caller's choice of one option in a vote.
     */
    void castVote(
            @NonNull String voteID,
            @NonNull String optionID,
            @Nullable LTCallbackResultListener<LTCastVoteResponse> callback);

    /**
     * Lists the votes visible to the user in the channel, paged by timestamp and limit.
     */
    void queryVotingList(
            @NonNull String chID,
            @NonNull String userID,
            long timestamp,
            int limit,
            @Nullable LTCallbackResultListener<LTQueryVoteResponse> callback);

    /**
     * Looks up the votes attached to a single message.
     */
    void queryVotingList(
            @NonNull String chID,
            @NonNull String transID,
            @Nullable LTCallbackResultListener<LTQueryVoteResponse> callback);

    /**
     * Fetches options of a vote, identified by transIDs.
     */
    void queryVotingOptionList(
            @NonNull String voteID,
            @NonNull List<String> transIDList,
            @Nullable LTCallbackResultListener<LTQueryVoteOptionResponse> callback);

}
