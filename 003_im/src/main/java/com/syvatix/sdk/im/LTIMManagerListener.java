/*
 * Lets a subclass observe IM manager events by overriding callbacks. The events are connection
 * changes, errors, and incoming channel, message, vote, profile, meet-signal and capability
 * responses. Each incoming callback takes the userID string first and then a response object of
 * its own type, so a listener tells events apart by which method is called. The methods return
 * nothing, so a listener can react to an event but cannot change or reject it.
 */
package com.syvatix.sdk.im;

import com.syvatix.sdk.im.channels.LTChannelPreferenceResponse;
import com.syvatix.sdk.im.channels.LTChannelProfileResponse;
import com.syvatix.sdk.im.channels.LTChannelUserProfileResponse;
import com.syvatix.sdk.im.channels.LTCreateChannelResponse;
import com.syvatix.sdk.im.channels.LTCreateNewsChannelResponse;
import com.syvatix.sdk.im.channels.LTDismissChannelResponse;
import com.syvatix.sdk.im.channels.LTInviteMemberResponse;
import com.syvatix.sdk.im.channels.LTJoinChannelResponse;
import com.syvatix.sdk.im.channels.LTKickMemberResponse;
import com.syvatix.sdk.im.channels.LTLeaveChannelResponse;
import com.syvatix.sdk.im.channels.LTMemberRoleResponse;
import com.syvatix.sdk.im.channels.LTSetChannelMemberProfileResponse;
import com.syvatix.sdk.im.message.LTCapabilityResponse;
import com.syvatix.sdk.im.message.LTCastVoteResponse;
import com.syvatix.sdk.im.message.LTChatResponse;
import com.syvatix.sdk.im.message.LTCreateVoteResponse;
import com.syvatix.sdk.im.message.LTDeleteAllMessagesResponse;
import com.syvatix.sdk.im.message.LTDeleteChannelMessageResponse;
import com.syvatix.sdk.im.message.LTDeleteMessagesResponse;
import com.syvatix.sdk.im.message.LTMarkReadNewsResponse;
import com.syvatix.sdk.im.message.LTMarkReadResponse;
import com.syvatix.sdk.im.message.LTMeetSignalResponse;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.message.LTNewsMessageResponse;
import com.syvatix.sdk.im.message.LTRecallMessagesResponse;
import com.syvatix.sdk.im.message.LTScheduledInDueTimeMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledMessageResponse;
import com.syvatix.sdk.im.message.LTScheduledVoteResponse;
import com.syvatix.sdk.im.message.LTSendMessageResponse;
import com.syvatix.sdk.im.message.LTSetMessageAttrResponse;
import com.syvatix.sdk.im.users.LTModifyUserProfileResponse;
import com.syvatix.sdk.im.users.LTSetUserProfileResponse;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.manager.ManagerListener;

/**
 * Callback interface for {@link LTIMManager}. Every method has an empty default,
 * so subclasses override only the ones they need.
 */
public abstract class LTIMManagerListener extends ManagerListener {
    /**
     * Called when the IM manager is connected.
     *
     * @param userID the user ID
     */
    public void onConnected(String userID) {}

    /**
     * Called when the IM manager is disconnected.
     *
     * @param userID the user ID
     */
    public void onDisconnected(String userID) {}

    /**
     * The only callback besides the connection pair that takes no userID. Because the default body
     * is empty, a listener that does not override it ignores every error passed to it.
     */
    public void onError(LTErrorInfo errorInfo) {}

    /**
     * Channel creation and dismissal use separate response types, so each needs its own override.
     */
    public void onIncomingCreateChannel(String userID, LTCreateChannelResponse response) {}

    public void onIncomingDismissChannel(String userID, LTDismissChannelResponse response) {}

    public void onIncomingChannelPreference(String userID, LTChannelPreferenceResponse response) {}

    public void onIncomingChannelProfile(String userID, LTChannelProfileResponse response) {}

    /**
     * Public and corporate news-channel creation share LTCreateNewsChannelResponse but arrive
     * through separate methods; override both to see either kind.
     */
    public void onIncomingCreatePublicNewsChannel(String userID, LTCreateNewsChannelResponse response) {}

    public void onIncomingCreateCorpNewsChannel(String userID, LTCreateNewsChannelResponse response) {}

    /**
     * Join, invite, kick and leave each carry their own response type, so membership changes must
     * be tracked across these four methods.
     */
    public void onIncomingJoinChannel(String userID, LTJoinChannelResponse response) {}

    public void onIncomingInviteMember(String userID, LTInviteMemberResponse response) {}

    public void onIncomingKickMember(String userID, LTKickMemberResponse response) {}

    public void onIncomingLeaveChannel(String userID, LTLeaveChannelResponse response) {}

    public void onIncomingMemberRole(String userID, LTMemberRoleResponse response) {}

    public void onIncomingSetChannelMemberProfile(String userID, LTSetChannelMemberProfileResponse response) {}

    public void onIncomingChannelUserProfile(String userID, LTChannelUserProfileResponse response) {}

    /**
     * Incoming messages and send results come through different methods and types,
     * LTMessageResponse and LTSendMessageResponse, so handling one does not cover the other.
     */
    public void onIncomingMessage(String userID, LTMessageResponse response) {}

    public void onIncomingSendMessage(String userID, LTSendMessageResponse response) {}

    /**
     * Scheduled messages, scheduled votes and scheduled messages reaching their due time each have
     * a distinct response type and method.
     */
    public void onIncomingScheduledMessage(String userID, LTScheduledMessageResponse response) {}

    public void onIncomingScheduledVoteResponse(String userID, LTScheduledVoteResponse response) {}

    public void onIncomingScheduledInDueTimeMessage(String userID, LTScheduledInDueTimeMessageResponse response) {}

    /**
     * Read marks for ordinary messages and for news messages use separate methods and types.
     */
    public void onIncomingMarkRead(String userID, LTMarkReadResponse response) {}

    public void onIncomingMarkReadNews(String userID, LTMarkReadNewsResponse response) {}

    public void onIncomingCreateVoteMessage(String userID, LTCreateVoteResponse response) {}

    public void onIncomingCastVoteMessage(String userID, LTCastVoteResponse response) {}

    /**
     * Deleting all messages, deleting a channel message, deleting chosen messages and recalling
     * messages are four separate events with four response types.
     */
    public void onIncomingDeleteAllMessages(String userID, LTDeleteAllMessagesResponse response) {}

    public void onIncomingDeleteChannelMessage(String userID, LTDeleteChannelMessageResponse response) {}

    public void onIncomingDeleteMessages(String userID, LTDeleteMessagesResponse response) {}

    public void onIncomingRecallMessage(String userID, LTRecallMessagesResponse response) {}

    public void onIncomingNewsMessage(String userID, LTNewsMessageResponse response) {}

    public void onIncomingSetAttrMessage(String userID, LTSetMessageAttrResponse response) {}

    /**
     * Setting and modifying a user profile use distinct response types from the users package, so
     * both need overriding to see every profile change.
     */
    public void onIncomingSetUserProfile(String userID, LTSetUserProfileResponse response) {}

    public void onIncomingModifyUserProfile(String userID, LTModifyUserProfileResponse response) {}

    public void onIncomingMeetSignal(String userID, LTMeetSignalResponse response) {}

    public void onIncomingCapabilityMessage(String userID, LTCapabilityResponse response) {}

    /**
     * Chat responses use LTChatResponse, separate from the LTMessageResponse of onIncomingMessage.
     */
    public void onIncomingChatMessage(String userID, LTChatResponse response) {}
}
