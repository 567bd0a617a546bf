/*
 * Declares the channel operations of the IM SDK: creating single, self-file, group, enterprise and
 * fan channels, leaving or dismissing them, managing members and roles, setting per-user
 * preferences and profile fields, querying channels, read state and members, and deriving channel
 * IDs. Every asynchronous call takes a listener that the caller may pass as null. Only the
 * queryChannel overloads report through LTCallbackObserverListener; the other calls use
 * LTCallbackResultListener. Apart from the list form of leaveChannel, each of these calls also
 * takes a transID string. Related calls share a response type, so the three preference setters
 * share LTChannelPreferenceResponse and the two avatar calls share LTChannelProfileFileResponse.
 * The ID helpers at the end take no listener and return a String directly.
 */
package com.syvatix.sdk.im.channels;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.syvatix.sdk.im.message.LTMemberModel;
import com.syvatix.sdk.im.message.LTMessageSortType;
import com.syvatix.sdk.im.queries.LTQueryChannelMembersResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelReadInfoResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsResponse;
import com.syvatix.sdk.im.queries.LTQueryUnreadChannelsResponse;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.storage.LTFileInfo;

import java.util.List;
import java.util.Set;

import lombok.NonNull;

public interface LTChannelHelperCallback {

    // create channel
    void createSingleChannel(@NonNull String transID,
                             @NonNull LTMemberModel member,
                             @Nullable LTCallbackResultListener<LTCreateChannelResponse> callback);
    /**
     * Takes no member set. Only the transID is supplied for this channel.
     */
    void createMyFileChannel(@NonNull String transID,
                             @Nullable LTCallbackResultListener<LTCreateChannelResponse> callback);
    /**
     * subject may be null. A null or empty memberModels is allowed by the annotations.
     */
    void createGroupChannel(@NonNull String transID,
                            @NonNull String chID,
                            @Nullable String subject,
                            @Nullable Set<LTMemberModel> memberModels,
                            @Nullable LTCallbackResultListener<LTCreateChannelResponse> callback);
    /**
     * corpID and the member set may be null here, as in group creation, while canJoin is a plain
     * boolean, so a value is always supplied.
     */
    void createEnterpriseChannel(@NonNull String transID,
                                 @NonNull String chID,
                                 @Nullable String subject,
                                 @Nullable String corpID,
                                 @Nullable Set<LTMemberModel> memberModels,
                                 @Nullable boolean canJoin,
                                 @Nullable LTCallbackResultListener<LTCreateChannelResponse> callback);
    /**
     * Unlike group creation, memberModels is required here. corpID may be null.
     */
    void createFanSingleChannel(@NonNull String transID,
            @NonNull String destID,
            @NonNull Set<LTMemberModel> memberModels,
            @Nullable String corpID,
            @Nullable LTCallbackResultListener<LTCreateChannelResponse> callback);

    // leave/dismiss channel
    void dismissChannel(@NonNull String transID,
                        @NonNull String channelID,
                        @Nullable LTCallbackResultListener<LTDismissChannelResponse> callback);
    /**
     * This overload takes one transID and one channelID.
     */
    void leaveChannel(@NonNull String transID,
                      @NonNull String channelID,
                      @Nullable LTCallbackResultListener<LTLeaveChannelResponse> callback);
    /**
     * This overload takes a list of channel IDs with no transID. All of them report through a
     * single callback.
     */
    void leaveChannel(@NonNull List<String> channelIDs,
                      @Nullable LTCallbackResultListener<LTLeaveChannelResponse> callback);

    // member
    void inviteMembers(@NonNull String transID,
                       @NonNull String channelID,
                       @Nullable Set<LTMemberModel> memberModels,
                       LTJoinMethod method,
                       @Nullable LTCallbackResultListener<LTInviteMemberResponse> callback);
    /**
     * Removes the given members from the channel; the member set is annotated nullable, so null
     * can reach the implementation and has to be handled there.
     */
    void kickMembers(@NonNull String transID, @NonNull String channelID,
                     @Nullable Set<LTMemberModel> memberModels, @Nullable LTCallbackResultListener<LTKickMemberResponse> callback);
    /**
     * byWho is an optional raw string that is passed along with the join.
     */
    void joinChannel(@NonNull String transID, @NonNull String channelID, LTJoinMethod method,
                     @Nullable String byWho,
                     @Nullable LTCallbackResultListener<LTJoinChannelResponse> callback);
    /**
     * Changes the role of the one member named by memberID to the given LTChannelRole; role
     * carries no nullness annotation.
     */
    void setMemberRole(@NonNull String transID, @NonNull String channelID,
                       @NonNull String memberID, LTChannelRole role,
                       @Nullable LTCallbackResultListener<LTMemberRoleResponse> callback);

    // channel preference
    void setChannelMute(@NonNull String transID, @NonNull String channelID,
                        boolean isMute, @Nullable LTCallbackResultListener<LTChannelPreferenceResponse> callback);
    /**
     * Sets this user's ring tone for the channel; the reply's LTChannelPreference carries
     * ringToneID alongside nickname and the isMute flag.
     */
    void setChannelRingTone(@NonNull String transID, @NonNull String channelID,
                            @Nullable String ringToneID, @Nullable LTCallbackResultListener<LTChannelPreferenceResponse> callback);
    /**
     * Sets this user's nickname inside the channel, reported through the same preference response
     * as the mute and ring tone setters.
     */
    void setChannelUserNickname(@NonNull String transID, @NonNull String channelID,
                               @Nullable String nickname, @Nullable LTCallbackResultListener<LTChannelPreferenceResponse> callback);

    // profile
    void setChannelSubject(@NonNull String transID, @NonNull String channelID,
                           @Nullable String subject, @Nullable LTCallbackResultListener<LTChannelProfileResponse> callback);
    /**
     * Writes the ext properties as a single string; the annotation allows null.
     */
    void setChannelExtProperties(@NonNull String transID, @NonNull String channelID,
                                 @Nullable String extProperties, @Nullable LTCallbackResultListener<LTChannelProfileResponse> callback);
    /**
     * customAttr is a primitive int, so a value is always passed and null cannot express leaving
     * it unset.
     */
    void setChannelCustomAttr(@NonNull String transID, @NonNull String channelID, int customAttr,
                              @Nullable LTCallbackResultListener<LTChannelProfileResponse> callback);
    /**
     * ranking is a primitive int as well, so the call always carries a number.
     */
    void setChannelRanking(@NonNull String transID, @NonNull String channelID, int ranking,
                           @Nullable LTCallbackResultListener<LTChannelProfileResponse> callback);
    /**
     * Sets the avatar from a Uri; the reply is the file form of the profile response, which adds a
     * file message status and a list of per-file transfer results.
     */
    void setChannelAvatar(@NonNull String transID, @NonNull String channelID,
                          @NonNull Uri uri,
                          @Nullable LTCallbackResultListener<LTChannelProfileFileResponse> callback);
    /**
     * Removes the avatar described by the given LTFileInfo, answering with the same file response
     * type that setChannelAvatar uses.
     */
    void deleteChannelAvatar(@NonNull String transID,
                             @NonNull String channelID,
                             @NonNull LTFileInfo ltFileInfo,
                             @Nullable LTCallbackResultListener<LTChannelProfileFileResponse> callback);

    // search channel
    void queryChannel(@NonNull String transID, @NonNull String channelID, boolean includeMember,
                      @Nullable LTCallbackObserverListener<LTQueryChannelsResponse> callback);
    /**
     * Filters by a list of channel types; both types and the boxed limit may arrive as null.
     */
    void queryChannel(@NonNull String transID, @Nullable List<LTChannelType> types, boolean includeMember,
                      Integer limit, @Nullable LTCallbackObserverListener<LTQueryChannelsResponse> callback);
    /**
     * lastUpdateTime and limit are boxed, so null can reach the implementation.
     */
    void queryChannel(@NonNull String transID, Long lastUpdateTime, boolean includeMember,
                      Integer limit, @Nullable LTCallbackObserverListener<LTQueryChannelsResponse> callback);
    /**
     * Single-type variant with a last channel ID, a sort order and a direction flag.
     */
    void queryChannel(@NonNull String transID, @Nullable LTChannelType type, @Nullable String lastChID,
                      Integer limit, boolean includeMember, LTMessageSortType sort, boolean isDescending,
                      @Nullable LTCallbackObserverListener<LTQueryChannelsResponse> callback);
    /**
     * The most general overload. It combines types, lastUpdateTime, limit, lastChID and sort in
     * one call.
     */
    void queryChannel(@NonNull String transID,
                      @Nullable List<LTChannelType> types,
                      Long lastUpdateTime, Integer limit, boolean includeMember,
                      @Nullable String lastChID,
                      LTMessageSortType sort,
                      boolean isDescending,
                      @Nullable LTCallbackObserverListener<LTQueryChannelsResponse> callback);
    /**
     * lastUpdateTime is a primitive long. Unlike the other queries, this one uses a result listener
     * rather than an observer.
     */
    void queryCorpChannelList(@NonNull String transID, long lastUpdateTime, @Nullable LTCallbackResultListener<LTQueryChannelsResponse> callback);
    /**
     * Fetches read info for the one channel named by chID.
     */
    void queryChannelReadInfo(@NonNull String transID,
                              @NonNull String chID,
                              @Nullable LTCallbackResultListener<LTQueryChannelReadInfoResponse> callback);
    /**
     * Single-channel form of the read-time query; it shares LTQueryChannelsReadTimeResponse with
     * the paged queryChannelsReadTime below.
     */
    void queryChannelReadTime(@NonNull String transID,
                              @NonNull String chID,
                              @Nullable LTCallbackResultListener<LTQueryChannelsReadTimeResponse> callback);
    /**
     * Paged query. lastChannelID is required and limit bounds the page size.
     */
    void queryChannelsReadTime(@NonNull String transID, @NonNull String lastChannelID,
                               LTChannelType chType, Integer limit,
                               @Nullable LTCallbackResultListener<LTQueryChannelsReadTimeResponse> callback);
    /**
     * Takes only a transID; no channel filter is passed.
     */
    void queryUnreadChannels(@NonNull String transID, @Nullable LTCallbackResultListener<LTQueryUnreadChannelsResponse> callback);
    /**
     * Pages through a channel's members: cursor is required and limit is a primitive int, so both
     * always carry a value.
     */
    void queryChannelMembers(@NonNull String transID, @NonNull String channelID,
                             @NonNull String cursor, int limit,
                             @Nullable LTCallbackResultListener<LTQueryChannelMembersResponse> callback);

    // helper
    String getSingleChannelID(String userID);
    /**
     * Builds a fan single-channel ID from a destination ID and an append ID, returning it directly
     * without a callback.
     */
    String getFanSingleChID(String destID, String appendID);
    /**
     * Takes no arguments; like getScheduledChannelID, the result depends only on state held by the
     * implementation.
     */
    String getSelfChannelID();
    String getScheduledChannelID();
    /**
     * Has two overloads: one builds the ID from a user ID pair, the other from a list of user IDs.
     */
    String createSingleChannelID(String userID1, String userID2);
    /**
     * List form of createSingleChannelID; it takes any number of user IDs rather than exactly two.
     */
    String createSingleChannelID(List<String> userIDList);
}
