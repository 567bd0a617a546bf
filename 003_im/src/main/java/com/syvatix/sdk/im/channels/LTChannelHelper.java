/*
 * Builds channel requests for the signed-in user and hands them to the LTIMManager in one of two
 * ways: as typed message packets (create, dismiss, leave, invite, kick, join, role, preference,
 * profile) or as IQ queries named by a string and carrying a parameter map. Public entry points
 * fill a request through its builder, then run shared steps. checkMember and the checkSelf helpers
 * read imManager's current user to set the corpID, the CP or GUEST otherInfo tags and the caller's
 * own membership. The packet and query sends here run inside checkIMManger().flatMap, so they
 * happen only when that Observable emits. Channel IDs are derived locally from user IDs, and
 * results return through the caller's listener, in some cases rewrapped into another response
 * type.
 */
package com.syvatix.sdk.im.channels;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.syvatix.sdk.im.BaseAPI;
import com.syvatix.sdk.im.LTIMManager;
import com.syvatix.sdk.im.message.LTFileMessageStatus;
import com.syvatix.sdk.im.message.LTMemberModel;
import com.syvatix.sdk.im.message.LTMessageSortType;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelMembersResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelReadInfoResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse;
import com.syvatix.sdk.im.queries.LTQueryChannelsResponse;
import com.syvatix.sdk.im.queries.LTQueryUnreadChannelsResponse;
import com.syvatix.sdk.im.users.LTUserSource;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.storage.LTFileInfo;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.ExtUtil;
import com.syvatix.sdk.utils.Utils;
import com.syvatix.sdk.utils.extensions.StringsKt;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * Implements the LTChannelHelperCallback operations on top of BaseAPI. The imManager assigned in
 * the constructor supplies both the current user (ID, corpID, account kind, storage domain) and
 * the transport for every request.
 */
public class LTChannelHelper extends BaseAPI implements LTChannelHelperCallback {

    /**
     * Timeout passed to sendQuery by setChannelChProperties and queryChannelMembers; its unit is
     * whatever sendQuery expects.
     */
    public static final int DEFAULT_SEND_MESSAGE_TIMEOUT = 10;

    /**
     * Zero retries, handed unchanged to sendQuery together with the timeout above.
     */
    public static final int DEFAULT_SEND_MESSAGE_RETRY_TIMES = 0;

    /**
     * Timeout for the channel listing and read-state queries; only setChannelChProperties and
     * queryChannelMembers use the shorter value of 10.
     */
    public static final int DEFAULT_CHANNEL_QUERY_TIMEOUT = 60;

    public static final int DEFAULT_CHANNEL_RETRY_TIMES = 0;

    /**
     * Fixed peer ID that getScheduledChannelID pairs with the user's own ID to build a
     * single-channel ID.
     */
    private static final String SCHEDULE_ID = "grouptimetosend";
    /**
     * Tag placed in a request's otherInfo set by checkSelfCPInfo, checkMember and
     * createEnterpriseChannel.
     */
    private static final String CP = "CP";
    /**
     * Tag that replaces otherInfo when a kick or a batch role change involves a user whose ID
     * starts with PREFIX_GUEST_USER.
     */
    private static final String GUEST = "GUEST";

    public LTChannelHelper(LTIMManager imManager) {
        this.imManager = imManager;
    }

    /**
     * Overwrites the request's corpID with the current user's corpID when the user has one. A null
     * user corpID leaves whatever the builder set, so a corpID supplied by the caller survives
     * only for users without their own.
     */
    private <T extends ChannelRequest> void checkSelfCorpID(T request) {
        String corpID = imManager.getImUser().getCorpID();
        if (corpID != null) {
            request.setCorpID(corpID);
        }
    }

    /**
     * Tags the request with CP when the current user has a non-null corpID and otherwise leaves
     * otherInfo as built. A fresh set is assigned, so any earlier otherInfo on the request is
     * replaced.
     */
    private <T extends ChannelRequest> void checkSelfCPInfo(T request) {
        String corpID = imManager.getImUser().getCorpID();
        if (corpID != null) {
            Set<String> otherInfo = new HashSet<>();
            otherInfo.add(CP);
            request.setOtherInfo(otherInfo);
        }
    }

    /**
     * Adjusts a request that carries members before it is sent, depending on the message type. For
     * create_channel it makes sure the current user is in userObjects. For every type it sets the
     * CP tag when any member comes from COMPANYBOOK or the user is a BK account. For kick_member
     * it copies the member IDs into the request's members set.
     */
    private <T extends ChannelRequest> void checkMember(T request, Message.Type type) {
        Set<LTMemberModel> members = request.getUserObjects();
        // Only create_channel needs to search for self, so every other type starts as already
        // found; that lets the loop stop early as soon as a COMPANYBOOK member turns up.
        boolean isFoundSelf = type != Message.Type.create_channel; // check if found self in list
        boolean isAtMember = false;
        Set<String> kickedUserIDs = new HashSet<>();
        for (LTMemberModel member : members) {
            if (type == Message.Type.create_channel && member.getUserID().equals(imManager.getImUser().getUserID())) {
                isFoundSelf = true;
            }
            if (member.getSource() == LTUserSource.COMPANYBOOK) {
                isAtMember = true;
            }
            // Kicks must collect every user ID, which is why the early break below never applies
            // to kick_member.
            if (type == Message.Type.kick_member) {
                kickedUserIDs.add(member.getUserID());
            }

            // Once both flags are true, no further member can change the outcome, so the scan
            // stops. For example, a create with self first and a COMPANYBOOK member second stops
            // after two members.
            if (type != Message.Type.kick_member && isFoundSelf && isAtMember) {
                break;
            }
        }
        // The creator is appended when not listed. An AT account joins as MODERATOR; any other
        // account is added with no role set on the builder.
        if (type == Message.Type.create_channel && !isFoundSelf) {
            LTMemberModel self;
            if (imManager.getImUser().isATAccount()) {
                self = LTMemberModel.builder().userID(imManager.getImUser().getUserID()).roleID(LTChannelRole.MODERATOR).build();
            } else {
                self = LTMemberModel.builder().userID(imManager.getImUser().getUserID()).build();
            }
            // Adds the creator to the same set object the request returns from getUserObjects.
            request.getUserObjects().add(self);
        }
        // This CP assignment applies to any message type and replaces earlier otherInfo on the
        // request; BK accounts get it even when no member comes from COMPANYBOOK.
        if (isAtMember || imManager.getImUser().isBKAccount()) {
            HashSet<String> otherInfo = new HashSet<>();
            otherInfo.add(CP);
            request.setOtherInfo(otherInfo);
        }
        // The kick request carries the plain IDs in members alongside the full userObjects.
        if (type == Message.Type.kick_member) {
            request.setMembers(kickedUserIDs);
        }
    }

    /**
     * Shared sender for all set_channel_profile changes: subject, ext properties, custom
     * attribute, ranking and avatar. Each caller fills only the field it changes.
     */
    private void setChannelProfile(@NonNull final SetChannelProfileRequest setChannelProfileRequest,
                                   final LTCallbackResultListener<LTChannelProfileResponse> callback) {
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.set_channel_profile, setChannelProfileRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Builds the parameter map for a lookup by channel ID, type list or update time. Each optional
     * key is added only when its value is present, and an empty chID is treated like null and left
     * out; withMembers is always sent.
     */
    private void queryChannel(final String transID, final List<LTChannelType> type,
                              final String chID, final Long lastUpdateTime,
                              boolean withMembers, final Integer count,
                              long timeout, int retries,
                              final LTCallbackObserverListener<LTQueryChannelsResponse> callback) {
        Map<String, Object> paramMap = new HashMap<>();
        if (!StringsKt.isNullOrEmpty(chID)) {
            paramMap.put("chID", chID);
        }
        if (type != null) {
            // chType is put as the List object itself; turning it into the wire form is left to
            // sendQuery.
            paramMap.put("chType", type);
        }
        if (lastUpdateTime != null) {
            paramMap.put("lastUpdateTime", lastUpdateTime);
        }
        if (count != null) {
            paramMap.put("batchCount", count);
        }
        paramMap.put("withMembers", withMembers);

        queryChannel(transID, count, paramMap, timeout, retries, callback);
    }

    /**
     * Variant for paged, sorted listing. markChID names the channel to continue from, sortBy
     * carries the sort type's value and sortOrder is always sent. The map has no chID key, so this
     * path never restricts the listing to one channel.
     */
    private void queryChannel(final String transID, final List<LTChannelType> type,
                              final Long lastUpdateTime, boolean withMembers, final Integer count,
                              @Nullable final String markChID,
                              final LTMessageSortType lastChTypeSortType, boolean sortOrder,
                              long timeout, int retries,
                              final LTCallbackObserverListener<LTQueryChannelsResponse> callback) {

        Map<String, Object> paramMap = new HashMap<>();
        if (type != null) {
            paramMap.put("chType", type);
        }
        if (lastUpdateTime != null) {
            paramMap.put("lastUpdateTime", lastUpdateTime);
        }
        if (count != null) {
            paramMap.put("batchCount", count);
        }
        paramMap.put("withMembers", withMembers);

        if (!StringsKt.isNullOrEmpty(markChID)) {
            paramMap.put("markChID", markChID);
        }
        if (lastChTypeSortType != null) {
            paramMap.put("sortBy", lastChTypeSortType.getValue());
        }

        // sortOrder receives the caller's isDescending flag unchanged.
        paramMap.put("sortOrder", sortOrder);

        queryChannel(transID, count, paramMap, timeout, retries, callback);
    }

    /**
     * Sends the listChannels IQ with the prepared map. A positive count passes
     * ListChannelsComplete.getInstance() to sendQuery along with the observer. A null count, or
     * one of zero or less, forwards the single result as one onNext followed by onComplete. For
     * example, count 50 takes the first branch, while count null or 0 takes the single-result one.
     */
    private void queryChannel(final String transID, final Integer count, Map<String, Object> paramMap,
                              long timeout, int retries,
                              final LTCallbackObserverListener<LTQueryChannelsResponse> callback) {

        checkIMManger().flatMap(imManager -> {
            if (count != null && count > 0) {
                imManager.sendQuery(IQ.Type.get, "juiker:iq:listChannels", transID, paramMap, ListChannelsComplete.getInstance(), timeout, retries, callback);
            } else {
                // Adapts the one-shot result listener to the observer interface. With a null
                // callback, both the result and any error are dropped.
                imManager.sendQuery(IQ.Type.get, "juiker:iq:listChannels", transID, paramMap, timeout, retries, new LTCallbackResultListener<LTQueryChannelsResponse>() {
                    @Override
                    public void onResult(LTQueryChannelsResponse result) {
                        if (callback != null) {
                            callback.onNext(result);
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(LTErrorInfo errorInfo) {
                        if (callback != null) {
                            callback.onError(errorInfo);
                        }
                    }
                });
            }
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Pairs the current user with one member and takes the channel ID from getSingleChannelID.
     * createChannel later adds the current user to the member set through checkMember.
     */
    @Override
    public void createSingleChannel(@androidx.annotation.NonNull String transID,
                                    @androidx.annotation.NonNull LTMemberModel member,
                                    LTCallbackResultListener<LTCreateChannelResponse> callback) {
        Set<LTMemberModel> members = new HashSet<>();
        members.add(member);
        CreateChannelRequest createChannelRequest = CreateChannelRequest.builder()
                .transID(transID)
                .chID(getSingleChannelID(member.getUserID()))
                .chType(LTChannelType.SINGLE)
                .userObjects(members)
                .build();
        createChannel(createChannelRequest, callback);
    }

    /**
     * The current user is the only member and chType is SELF, so createChannel skips checkMember;
     * the ID is the userID:userID form from getSelfChannelID.
     */
    @Override
    public void createMyFileChannel(@androidx.annotation.NonNull String transID,
                                    LTCallbackResultListener<LTCreateChannelResponse> callback) {
        Set<LTMemberModel> members = new HashSet<>();
        members.add(new LTMemberModel(this.getUserID()));

        CreateChannelRequest createChannelRequest = CreateChannelRequest.builder()
                .transID(transID)
                .chID(getSelfChannelID())
                .chType(LTChannelType.SELF)
                .userObjects(members)
                .build();
        createChannel(createChannelRequest, callback);
    }

    /**
     * The caller chooses the chID. createChannel adds the current user to members if absent and
     * may add the CP tag.
     */
    @Override
    public void createGroupChannel(@androidx.annotation.NonNull String transID,
                                   @androidx.annotation.NonNull String chID,
                                   @androidx.annotation.NonNull String subject,
                                   @androidx.annotation.NonNull Set<LTMemberModel> members,
                                   LTCallbackResultListener<LTCreateChannelResponse> callback) {
        CreateChannelRequest createChannelRequest = CreateChannelRequest.builder()
                .transID(transID)
                .chID(chID)
                .chType(LTChannelType.GROUP)
                .subject(subject)
                .userObjects(members)
                .build();
        createChannel(createChannelRequest, callback);
    }

    /**
     * Always tagged CP up front. checkSelfCorpID then replaces the passed corpID with the user's
     * own when the user has one, and checkMember inside createChannel may assign the CP tag again.
     */
    @Override
    public void createEnterpriseChannel(String transID, String chID,
                                        @Nullable String subject,
                                        @Nullable String corpID,
                                        @Nullable Set<LTMemberModel> members,
                                        @Nullable boolean canJoin,
                                        @Nullable LTCallbackResultListener<LTCreateChannelResponse> callback) {
        Set<String> otherInfo = new HashSet<>();
        otherInfo.add(CP);
        CreateChannelRequest createBKChannelRequest = CreateChannelRequest.builder()
                .transID(transID)
                .chID(chID)
                .chType(LTChannelType.ENTERPRISE)
                .subject(subject)
                .corpID(corpID)
                .userObjects(members)
                .otherInfo(otherInfo)
                .canJoin(canJoin)
                .build();
        checkSelfCorpID(createBKChannelRequest);
        createChannel(createBKChannelRequest, callback);
    }

    /**
     * Only the current user is listed as a member. The chID is the single-channel ID of the
     * current user and the given userID, so it equals the ID createSingleChannel would produce for
     * that pair.
     */
    public void createSystem2UserChannel(@androidx.annotation.NonNull String transID, @androidx.annotation.NonNull String userID,
                                         @androidx.annotation.NonNull String subject,
                                         LTCallbackResultListener<LTCreateChannelResponse> callback) {
        String selfUserId = imManager.getImUser().getUserID();
        Set<LTMemberModel> members = new HashSet<>();
        members.add(new LTMemberModel(selfUserId));

        CreateChannelRequest createChannelRequest = CreateChannelRequest.builder()
                .transID(transID)
                .chID(getSingleChannelID(userID))
                .chType(LTChannelType.SYSTEM_TO_USER)
                .subject(subject)
                .userObjects(members)
                .build();
        createChannel(createChannelRequest, callback);
    }

    /**
     * The channel ID is destID_appendID, and appendID defaults to the current user's ID. For AT
     * accounts it becomes the ID of a member whose role is neither ADMIN nor MODERATOR; with
     * several such members, the last one in the set's iteration order wins. Example: destID d1
     * with members {agent as ADMIN, u7 in another role} gives d1_u7.
     */
    @Override
    public void createFanSingleChannel(@androidx.annotation.NonNull String transID,
                                       @androidx.annotation.NonNull String destID,
                                       @androidx.annotation.NonNull Set<LTMemberModel> members,
                                       @androidx.annotation.NonNull String corpID,
                                       LTCallbackResultListener<LTCreateChannelResponse> callback) {
        String appendID = imManager.getImUser().getUserID();
        if (imManager.getImUser().isATAccount()) {
            for (LTMemberModel member : members) {
                if (member.getRoleID() != LTChannelRole.ADMIN && member.getRoleID() != LTChannelRole.MODERATOR) {
                    appendID = member.getUserID();
                }
            }
        }

        // otherInfo starts as null here, but checkMember inside createChannel can still set the CP
        // tag.
        CreateChannelRequest createFanSingleChannelRequest = CreateChannelRequest.builder()
                .transID(transID)
                .chID(getFanSingleChID(destID, appendID))
                .chType(LTChannelType.FAN_SINGLE)
                .userObjects(members)
                .otherInfo(null)
                .corpID(corpID)
                .build();
        createChannel(createFanSingleChannelRequest, callback);
    }

    /**
     * Entry point shared by every create variant and also open to callers holding a prebuilt
     * request. Non-SELF channels pass through checkMember first, so the request is changed in
     * place before sending; SELF channels go out as built.
     */
    public void createChannel(@androidx.annotation.NonNull CreateChannelRequest createChannelRequest, LTCallbackResultListener<LTCreateChannelResponse> callback) {
        if (createChannelRequest.getChType() != LTChannelType.SELF) {
            checkMember(createChannelRequest, Message.Type.create_channel);
        }
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.create_channel, createChannelRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Sends dismiss_channel with only the transaction and channel IDs; no member or corp
     * adjustments are applied.
     */
    @Override
    public void dismissChannel(@androidx.annotation.NonNull String transID,
                               @androidx.annotation.NonNull String chID,
                               LTCallbackResultListener<LTDismissChannelResponse> callback) {
        DismissChannelRequest dismissChannelRequest =
                DismissChannelRequest.builder()
                        .transID(transID)
                        .chID(chID)
                        .build();
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.dismiss_channel, dismissChannelRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Leaving carries the CP tag when the user has a corpID.
     */
    @Override
    public void leaveChannel(@androidx.annotation.NonNull String transID,
                             @androidx.annotation.NonNull String chID,
                             LTCallbackResultListener<LTLeaveChannelResponse> callback) {
        LeaveChannelRequest leaveChannelRequest =
                LeaveChannelRequest.builder()
                        .transID(transID)
                        .chID(chID)
                        .build();
        checkSelfCPInfo(leaveChannelRequest);
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.leave_channel, leaveChannelRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Issues one leave per channel, each with a fresh transaction ID from Utils.createTransId, so
     * the shared callback is invoked once per channel. An empty list sends nothing.
     */
    @Override
    public void leaveChannel(@androidx.annotation.NonNull List<String> chIDs,
                             LTCallbackResultListener<LTLeaveChannelResponse> callback) {
        for (String chID : chIDs) {
            leaveChannel(Utils.createTransId(), chID, callback);
        }
    }

    @Override
    public void inviteMembers(@androidx.annotation.NonNull String transID,
                              @androidx.annotation.NonNull String chID,
                              @androidx.annotation.NonNull Set<LTMemberModel> members,
                              @androidx.annotation.NonNull LTJoinMethod joinMethod,
                              LTCallbackResultListener<LTInviteMemberResponse> callback) {
        // The builder leaves joinMethod out; it is attached below only when valid.
        InviteMemberRequest inviteMemberRequest =
                InviteMemberRequest.builder()
                        .transID(transID)
                        .userObjects(members)
                        .chID(chID)
                        .build();

        // joinMethod is attached only when its value is positive; otherwise the request is sent
        // without one. checkMember then applies the CP rule, and the invite type never adds the
        // current user.
        if (joinMethod != null && joinMethod.getValue() > 0) {
            inviteMemberRequest.setJoinMethod(joinMethod);
        }
        checkMember(inviteMemberRequest, Message.Type.invite_member);
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.invite_member, inviteMemberRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * User IDs starting with this prefix are treated as guests when kicking members or setting
     * roles in bulk.
     */
    private static final String PREFIX_GUEST_USER = "g$";

    /**
     * checkMember copies the member IDs into members and may tag CP. If any member is a guest in
     * the OUTCAST role, otherInfo is then replaced by the GUEST tag, so GUEST takes precedence
     * over CP. One such guest is enough, hence the break.
     */
    @Override
    public void kickMembers(@androidx.annotation.NonNull String transID,
                            @androidx.annotation.NonNull String chID,
                            @androidx.annotation.NonNull Set<LTMemberModel> members,
                            LTCallbackResultListener<LTKickMemberResponse> callback) {
        KickMemberRequest kickMemberRequest =
                KickMemberRequest.builder()
                        .transID(transID)
                        .chID(chID)
                        .userObjects(members)
                        .build();

        checkMember(kickMemberRequest, Message.Type.kick_member);
        for (LTMemberModel member : members) {
            if (member.getUserID().startsWith(PREFIX_GUEST_USER) && member.getRoleID().equals(LTChannelRole.OUTCAST)) {
                HashSet<String> set = new HashSet<>();
                set.add(GUEST);
                kickMemberRequest.setOtherInfo(set);
                break;
            }
        }
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.kick_member, kickMemberRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Accepts an invitation by sending answer_invitation with agree set to 1, plus the join method
     * and who invited; the CP tag is added for users with a corpID.
     */
    @Override
    public void joinChannel(@androidx.annotation.NonNull String transID,
                            @androidx.annotation.NonNull String chID,
                            @androidx.annotation.NonNull LTJoinMethod joinMethod,
                            @androidx.annotation.NonNull String byWho,
                            LTCallbackResultListener<LTJoinChannelResponse> callback) {
        AnswerInvitationRequest answerInvitationRequest =
                AnswerInvitationRequest.builder()
                        .transID(transID)
                        .chID(chID)
                        .agree(1)
                        .joinMethod(joinMethod)
                        .byWho(byWho)
                        .build();
        checkSelfCPInfo(answerInvitationRequest);
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.answer_invitation, answerInvitationRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Changes one member's role, writing the same role value to both affID and roleID.
     */
    @Override
    public void setMemberRole(@androidx.annotation.NonNull String transID,
                              @androidx.annotation.NonNull String chID,
                              @androidx.annotation.NonNull String memberID,
                              @androidx.annotation.NonNull LTChannelRole role,
                              LTCallbackResultListener<LTMemberRoleResponse> callback) {
        SetMemberRoleRequest setMemberRequest =
                SetMemberRoleRequest.builder()
                        .transID(transID)
                        .chID(chID)
                        .memberUserID(memberID)
                        .affID(role)
                        .roleID(role)
                        .build();
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.modify_role, setMemberRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Batch form for several member IDs. It sets showUserExtInfo to true and uses a different
     * response type from the single-member form. Any guest ID in the list replaces otherInfo with
     * the GUEST tag; no CP tag is applied on this path.
     */
    public void setMemberRole(@androidx.annotation.NonNull String transID,
                              @androidx.annotation.NonNull String chID,
                              @androidx.annotation.NonNull List<String> memberIDs,
                              @androidx.annotation.NonNull LTChannelRole role,
                              LTCallbackResultListener<LTSetChannelMemberProfileResponse> callback) {
        SetMemberRoleRequest setMemberRequest =
                SetMemberRoleRequest.builder()
                        .transID(transID)
                        .chID(chID)
                        .memberUserID(memberIDs)
                        .affID(role)
                        .roleID(role)
                        .showUserExtInfo(true)
                        .build();
        for (String id : memberIDs) {
            if (id.startsWith(PREFIX_GUEST_USER)) {
                HashSet<String> set = new HashSet<>();
                set.add(GUEST);
                setMemberRequest.setOtherInfo(set);
                break;
            }
        }
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.modify_role, setMemberRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Each preference setter fills a single field of SetChannelPreferenceRequest and sends it
     * through setChannelPreference.
     */
    @Override
    public void setChannelMute(@androidx.annotation.NonNull String transID,
                               @androidx.annotation.NonNull String chID,
                               boolean isMute,
                               LTCallbackResultListener<LTChannelPreferenceResponse> callback) {
        SetChannelPreferenceRequest setChannelPreferenceRequest
                = SetChannelPreferenceRequest.builder()
                .transID(transID)
                .chID(chID)
                .isMute(isMute)
                .build();
        setChannelPreference(setChannelPreferenceRequest, callback);
    }

    /**
     * ringToneID may be null and is placed on the request as given.
     */
    @Override
    public void setChannelRingTone(@androidx.annotation.NonNull String transID,
                                   @androidx.annotation.NonNull String chID,
                                   @Nullable String ringToneID,
                                   LTCallbackResultListener<LTChannelPreferenceResponse> callback) {
        SetChannelPreferenceRequest setChannelPreferenceRequest
                = SetChannelPreferenceRequest.builder()
                .transID(transID)
                .chID(chID)
                .ringToneID(ringToneID)
                .build();
        setChannelPreference(setChannelPreferenceRequest, callback);
    }

    /**
     * nickname may be null and is placed on the request as given.
     */
    @Override
    public void setChannelUserNickname(@androidx.annotation.NonNull String transID,
                                       @androidx.annotation.NonNull String chID,
                                       @Nullable String nickname,
                                       LTCallbackResultListener<LTChannelPreferenceResponse> callback) {
        SetChannelPreferenceRequest setChannelPreferenceRequest
                = SetChannelPreferenceRequest.builder()
                .transID(transID)
                .chID(chID)
                .nickname(nickname)
                .build();
        setChannelPreference(setChannelPreferenceRequest, callback);
    }

    /**
     * Sends set_channel_pref with whatever fields the request carries, so a caller with a prebuilt
     * request can change several preferences in one packet.
     */
    public void setChannelPreference(@androidx.annotation.NonNull SetChannelPreferenceRequest setChannelPreferenceRequest,
                                     LTCallbackResultListener<LTChannelPreferenceResponse> callback) {
        checkIMManger().flatMap(imManager -> {
            imManager.sendMessagePacket(Message.Type.set_channel_pref, setChannelPreferenceRequest, callback);
            return Observable.just(true);
        }).subscribe();
    }


    /**
     * Subject, ext properties, custom attribute and ranking each fill one field of
     * SetChannelProfileRequest and share setChannelProfile.
     */
    @Override
    public void setChannelSubject(@androidx.annotation.NonNull String transID,
                                  @androidx.annotation.NonNull String chID,
                                  @androidx.annotation.NonNull String subject,
                                  LTCallbackResultListener<LTChannelProfileResponse> callback) {
        SetChannelProfileRequest setChannelProfileRequest = SetChannelProfileRequest.builder()
                .transID(transID)
                .chID(chID)
                .subject(subject)
                .build();
        setChannelProfile(setChannelProfileRequest, callback);
    }

    @Override
    public void setChannelExtProperties(@androidx.annotation.NonNull String transID,
                                        @androidx.annotation.NonNull String chID,
                                        @androidx.annotation.NonNull String chExtProperties,
                                        LTCallbackResultListener<LTChannelProfileResponse> callback) {
        SetChannelProfileRequest setChannelProfileRequest = SetChannelProfileRequest.builder()
                .transID(transID)
                .chID(chID)
                .chExtProperties(chExtProperties)
                .build();
        setChannelProfile(setChannelProfileRequest, callback);
    }

    /**
     * Unlike the profile setters, this goes out as an IQ set named set_channel_properties_v2 with
     * a map of chID, chType and canJoin.
     */
    public void setChannelChProperties(@androidx.annotation.NonNull String transID,
                                       @androidx.annotation.NonNull String chID,
                                       @androidx.annotation.NonNull LTChannelType chType,
                                       boolean canJoin,
                                       LTCallbackResultListener<Boolean> callback) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("chID", chID);
        paramMap.put("chType", chType);
        paramMap.put("canJoin", canJoin);
        checkIMManger().flatMap(imManager -> {
            imManager.sendQuery(IQ.Type.set, "set_channel_properties_v2", transID, paramMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, new LTCallbackResultListener<LTIQResponse>() {
                // Any IQ result is reported as true without inspecting its content; failures
                // arrive through onError.
                @Override
                public void onResult(LTIQResponse result) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void onError(LTErrorInfo errorInfo) {
                    if (callback != null) {
                        callback.onError(errorInfo);
                    }
                }
            });
            return Observable.just(true);
        }).subscribe();
    }

    @Override
    public void setChannelCustomAttr(@androidx.annotation.NonNull String transID,
                                     @androidx.annotation.NonNull String chID,
                                     int customAttr,
                                     LTCallbackResultListener<LTChannelProfileResponse> callback) {
        SetChannelProfileRequest setChannelProfileRequest = SetChannelProfileRequest.builder()
                .transID(transID)
                .chID(chID)
                .customAttr(customAttr)
                .build();
        setChannelProfile(setChannelProfileRequest, callback);
    }

    @Override
    public void setChannelRanking(@androidx.annotation.NonNull String transID,
                                  @androidx.annotation.NonNull String chID,
                                  int ranking,
                                  LTCallbackResultListener<LTChannelProfileResponse> callback) {
        SetChannelProfileRequest setChannelProfileRequest = SetChannelProfileRequest.builder()
                .transID(transID)
                .chID(chID)
                .ranking(ranking)
                .build();
        setChannelProfile(setChannelProfileRequest, callback);
    }

    /**
     * Two-stage update. sendAvatarFile runs first and reports a Pair: first is a Boolean success
     * flag, second is the list of transfer results. On success the profile is updated with a
     * profileImageID describing the stored file, and the final response has STATUS_MESSAGE. On
     * failure the caller gets a locally built STATUS_FILE response and no profile change is sent.
     */
    @Override
    public void setChannelAvatar(@androidx.annotation.NonNull String transID,
                                 @androidx.annotation.NonNull final String chID,
                                 @Nullable final Uri avatarUri,
                                 final LTCallbackResultListener<LTChannelProfileFileResponse> callback) {
        sendAvatarFile(chID, avatarUri, new LTCallbackResultListener<Pair>() {
            @Override
            @SneakyThrows
            public void onResult(Pair result) {
                if (((Boolean) result.first)) {
                    // A null avatarUri leaves profileImageID empty, so the profile update goes out
                    // with an empty image ID.
                    String profileImageID = "";
                    if (avatarUri != null) {
                        String systemId = LTCredentialManager.getInstance().getCredentials().getsTuneClientID();
                        String storageDomain = imManager.getImUser().getStorageDomain();
                        File profilePic = new File(avatarUri.getPath());
                        // The stored name is chID, a dot, and whatever ExtUtil.getExtension
                        // returns for the picked file's name.
                        String avatarFileName = chID + "." + ExtUtil.getExtension(profilePic.getName());
                        // The current time in milliseconds is passed as the expiry value.
                        long avatarExpireTime = System.currentTimeMillis();

                        LTFileInfo.FileData fileInfo = LTFileInfo.formatFileDataForProfile(
                                systemId, storageDomain, chID, avatarFileName,
                                avatarExpireTime);
                        // The file data is serialized to a string with DataObjectMapper, and that
                        // string becomes profileImageID.
                        profileImageID = DataObjectMapper.getInstance().writeValueAsString(fileInfo);
                    }

                    SetChannelProfileRequest setChannelProfileRequest = SetChannelProfileRequest.builder()
                            .transID(transID)
                            .chID(chID)
                            .profileImageID(profileImageID)
                            .build();
                    setChannelProfile(setChannelProfileRequest, new LTCallbackResultListener<LTChannelProfileResponse>() {
                        @Override
                        @SneakyThrows
                        public void onResult(LTChannelProfileResponse profileResponse) {
                            // The typed file info is taken out before the serialize and read pass
                            // and put back afterwards, so the new response holds the same
                            // LTFileInfo object rather than what deserialization produces for that
                            // entry.
                            LTFileInfo profileImageFileInfo = (LTFileInfo) profileResponse.channelProfile.get("profileImageFileInfo");
                            // The conversion to LTChannelProfileFileResponse goes through a
                            // write-then-read pass. @SneakyThrows lets the mapper's checked
                            // exceptions escape onResult without being declared.
                            String data = DataObjectMapper.getInstance().writeValueAsString(profileResponse);
                            LTChannelProfileFileResponse profileFileResponse = DataObjectMapper.getInstance().readValue(data, LTChannelProfileFileResponse.class);
                            profileFileResponse.channelProfile.put("profileImageFileInfo", profileImageFileInfo);
                            profileFileResponse.setFileMessageStatus(LTFileMessageStatus.STATUS_MESSAGE);
                            // The transfer results from the file stage are attached to the final
                            // response.
                            profileFileResponse.setFileTransferResults((List) result.second);
                            if (callback != null) {
                                callback.onResult(profileFileResponse);
                            }
                        }

                        @Override
                        public void onError(LTErrorInfo errorInfo) {
                            if (callback != null) {
                                callback.onError(errorInfo);
                            }
                        }
                    });
                } else {
                    // A failed file stage is still delivered through onResult, not onError. chType
                    // is fixed to SELF and msgContent is empty, whatever the channel.
                    LTChannelProfileFileResponse channelProfileFileResponse = LTChannelProfileFileResponse.builder()
                            .transID(transID)
                            .chID(chID)
                            .chType(LTChannelType.SELF)
                            .msgContent("")
                            .fileMessageStatus(LTFileMessageStatus.STATUS_FILE)
                            .fileTransferResults((List) result.second)
                            .build();
                    if (callback != null) {
                        callback.onResult(channelProfileFileResponse);
                    }
                }
            }

            @Override
            public void onError(LTErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        });
    }

    /**
     * Removal counterpart of setChannelAvatar. deleteAvatarFile runs first; on success the profile
     * is updated with an empty profileImageID and the response is rebuilt the same way. When the
     * delete reports failure, the caller receives a STATUS_FILE response through onResult.
     */
    @Override
    public void deleteChannelAvatar(@androidx.annotation.NonNull String transID,
                                    @androidx.annotation.NonNull final String chID,
                                    @androidx.annotation.NonNull final LTFileInfo fileInfo,
                                    final LTCallbackResultListener<LTChannelProfileFileResponse> callback) {
        deleteAvatarFile(chID, fileInfo, new LTCallbackResultListener<Pair>() {
            @Override
            public void onResult(Pair result) {
                if (((Boolean) result.first)) {
                    SetChannelProfileRequest setChannelProfileRequest = SetChannelProfileRequest.builder()
                            .transID(transID)
                            .chID(chID)
                            .profileImageID("")
                            .build();
                    setChannelProfile(setChannelProfileRequest, new LTCallbackResultListener<LTChannelProfileResponse>() {
                        @Override
                        @SneakyThrows
                        public void onResult(LTChannelProfileResponse profileResponse) {
                            // Same restore step as in setChannelAvatar: the LTFileInfo is kept
                            // across the write-then-read conversion.
                            LTFileInfo profileImageFileInfo = (LTFileInfo) profileResponse.channelProfile.get("profileImageFileInfo");
                            String data = DataObjectMapper.getInstance().writeValueAsString(profileResponse);
                            LTChannelProfileFileResponse profileFileResponse = DataObjectMapper.getInstance().readValue(data, LTChannelProfileFileResponse.class);
                            profileFileResponse.channelProfile.put("profileImageFileInfo", profileImageFileInfo);
                            profileFileResponse.setFileMessageStatus(LTFileMessageStatus.STATUS_MESSAGE);
                            profileFileResponse.setFileTransferResults((List) result.second);
                            if (callback != null) {
                                callback.onResult(profileFileResponse);
                            }
                        }

                        @Override
                        public void onError(LTErrorInfo errorInfo) {
                            if (callback != null) {
                                callback.onError(errorInfo);
                            }
                        }
                    });
                } else {
                    // The failure response carries the transfer results from deleteAvatarFile,
                    // with chType fixed to SELF.
                    LTChannelProfileFileResponse channelProfileFileResponse = LTChannelProfileFileResponse.builder()
                            .transID(transID)
                            .chID(chID)
                            .chType(LTChannelType.SELF)
                            .msgContent("")
                            .fileMessageStatus(LTFileMessageStatus.STATUS_FILE)
                            .fileTransferResults((List) result.second)
                            .build();
                    if (callback != null) {
                        callback.onResult(channelProfileFileResponse);
                    }
                }
            }

            @Override
            public void onError(LTErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }
        });
    }

    /**
     * Single-channel lookup by chID with no count, so the result arrives as one onNext followed by
     * onComplete.
     */
    @Override
    public void queryChannel(@androidx.annotation.NonNull String transID,
                             @androidx.annotation.NonNull String chID,
                             boolean withMembers,
                             LTCallbackObserverListener<LTQueryChannelsResponse> callback) {
        queryChannel(transID, null, chID, null, withMembers, null,
                DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
    }

    /**
     * Lists by a type list; a positive count switches to delivery through ListChannelsComplete.
     */
    @Override
    public void queryChannel(@androidx.annotation.NonNull String transID,
                             @Nullable List<LTChannelType> type,
                             boolean withMembers,
                             @Nullable Integer count, LTCallbackObserverListener<LTQueryChannelsResponse> callback) {
        queryChannel(transID, type, null, null, withMembers, count,
                DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
    }

    /**
     * Incremental listing of channels changed since lastUpdateTime; a null time omits the key.
     */
    @Override
    public void queryChannel(@androidx.annotation.NonNull String transID,
                             @Nullable Long lastUpdateTime,
                             boolean withMembers,
                             Integer count,
                             LTCallbackObserverListener<LTQueryChannelsResponse> callback) {
        queryChannel(transID, null, null, lastUpdateTime, withMembers, count,
                DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
    }

    @Override
    public void queryChannel(String transID,
                             @Nullable LTChannelType lastChType,
                             @Nullable String lastChID,
                             Integer count, boolean withMembers,
                             LTMessageSortType lastChTypeSortType,
                             boolean isDescending,
                             @Nullable LTCallbackObserverListener<LTQueryChannelsResponse> callback) {
        // The single type is wrapped in a one-element list. A null lastChType yields a list
        // holding null, which is still sent under chType because the list itself is not null.
        ArrayList<LTChannelType> chType = new ArrayList<>();
        chType.add(lastChType);
        queryChannel(transID, chType, null, withMembers,
                count, lastChID, lastChTypeSortType, isDescending,
                DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
    }


    /**
     * Type-list form of the sorted listing; lastUpdateTime and the other arguments are passed
     * straight through.
     */
    @Override
    public void queryChannel(String transID,
                             @Nullable List<LTChannelType> lastChType,
                             Long lastUpdateTime,
                             Integer count, boolean withMembers,
                             @Nullable String lastChID,
                             LTMessageSortType lastChTypeSortType,
                             boolean isDescending,
                             @Nullable LTCallbackObserverListener<LTQueryChannelsResponse> callback) {
        queryChannel(transID, lastChType, lastUpdateTime, withMembers,
                count, lastChID, lastChTypeSortType, isDescending,
                DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
    }


    /**
     * Sends the corp channel list query. lastUpdateTime is always present because the argument is
     * a primitive long.
     */
    @Override
    public void queryCorpChannelList(@androidx.annotation.NonNull String transID,
                                     long corpLastUpdateTime,
                                     LTCallbackResultListener<LTQueryChannelsResponse> callback) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("lastUpdateTime", corpLastUpdateTime);

        checkIMManger().flatMap(imManager -> {
            imManager.sendQuery(IQ.Type.get, "juiker:iq:listCorpChannels", transID, paramMap, DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }


    /**
     * Asks for the read info of the one channel named by targetChannelID.
     */
    @Override
    public void queryChannelReadInfo(@androidx.annotation.NonNull String transID,
                                     @androidx.annotation.NonNull String targetChannelID,
                                     LTCallbackResultListener<LTQueryChannelReadInfoResponse> callback) {

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("chID", targetChannelID);

        checkIMManger().flatMap(imManager -> {
            imManager.sendQuery(IQ.Type.get, "juiker:iq:queryChannelReadInfo", transID, paramMap, DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }


    /**
     * Pages through read times. lastChID and lastChType mark where to continue and count sets the
     * size; each is sent only when non-null, so all-null arguments send an empty map.
     */
    @Override
    public void queryChannelsReadTime(@androidx.annotation.NonNull String transID, @Nullable String lastChannelID,
                                      @Nullable LTChannelType lastChannelType,
                                      @Nullable Integer count,
                                      LTCallbackResultListener<LTQueryChannelsReadTimeResponse> callback) {
        Map<String, Object> paramMap = new HashMap<>();

        if (lastChannelID != null) {
            paramMap.put("lastChID", lastChannelID);
        }
        if (lastChannelType != null) {
            paramMap.put("lastChType", lastChannelType);
        }
        if (count != null) {
            paramMap.put("count", count);
        }

        checkIMManger().flatMap(imManager -> {
            imManager.sendQuery(IQ.Type.get, "juiker:iq:listChannelsReadTime", transID, paramMap, DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);
            return Observable.just(true);
        }).subscribe();
    }


    /**
     * Uses the same query name as queryChannelsReadTime but filters by chID. A null ID sends an
     * empty map, which is the same request as an unfiltered queryChannelsReadTime.
     */
    @Override
    public void queryChannelReadTime(@androidx.annotation.NonNull String transID, @Nullable String targetChannelID,
                                     LTCallbackResultListener<LTQueryChannelsReadTimeResponse> callback) {
        Map<String, Object> paramMap = new HashMap<>();

        if (targetChannelID != null) {
            paramMap.put("chID", targetChannelID);
        }
        checkIMManger().flatMap(imManager -> {

            imManager.sendQuery(IQ.Type.get, "juiker:iq:listChannelsReadTime", transID, paramMap, DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);

            return Observable.just(true);
        }).subscribe();
    }


    /**
     * Sends an empty parameter map; the query name alone selects the request.
     */
    @Override
    public void queryUnreadChannels(@androidx.annotation.NonNull String transID, LTCallbackResultListener<LTQueryUnreadChannelsResponse> callback) {
        Map<String, Object> paramMap = new HashMap<>();
        checkIMManger().flatMap(imManager -> {

            imManager.sendQuery(IQ.Type.get, "get_user_unread_channels", transID, paramMap, DEFAULT_CHANNEL_QUERY_TIMEOUT, DEFAULT_CHANNEL_RETRY_TIMES, callback);

            return Observable.just(true);
        }).subscribe();

    }

    /**
     * Member paging: lastUserID marks where to continue and count sets the page size. It uses the
     * send-message timeout and retry values rather than the query defaults.
     */
    @Override
    public void queryChannelMembers(@androidx.annotation.NonNull String transID, @androidx.annotation.NonNull String chID, @androidx.annotation.NonNull String lastUserID, int count, LTCallbackResultListener<LTQueryChannelMembersResponse> callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("chID", chID);
        paramMap.put("lastUserID", lastUserID);
        paramMap.put("count", count);
        checkIMManger().flatMap(imManager -> {

            imManager.sendQuery(IQ.Type.get, "juiker:iq:listChannelMembers", transID, paramMap, DEFAULT_SEND_MESSAGE_TIMEOUT, DEFAULT_SEND_MESSAGE_RETRY_TIMES, callback);

            return Observable.just(true);
        }).subscribe();
    }

    /**
     * Combines the current user's ID with userID through createSingleChannelID, so both users
     * derive the same ID. Example: current user bob and userID alice give alice:bob. Passing the
     * user's own ID gets null back from that method.
     */
    @Override
    @androidx.annotation.NonNull
    public String getSingleChannelID(@androidx.annotation.NonNull String userID) {
        return createSingleChannelID(getUserID(), userID);
    }

    /**
     * Returns an empty string when either part is null or empty; otherwise joins the two with an
     * underscore, so d1 and u7 give d1_u7.
     */
    @Override
    @Nullable
    public String getFanSingleChID(@androidx.annotation.NonNull String destID, @androidx.annotation.NonNull String appendID) {
        if (StringsKt.isNullOrEmpty(destID) || StringsKt.isNullOrEmpty(appendID)) {
            return "";
        } else {
            return destID + "_" + appendID;
        }
    }

    /**
     * Built directly as userID:userID, because createSingleChannelID returns null for two equal
     * IDs.
     */
    @Override
    @androidx.annotation.NonNull
    public String getSelfChannelID() {
        return getUserID() + ":" + getUserID();
    }

    /**
     * Pairs the user with SCHEDULE_ID under the same ordering rule, so the fixed ID may come first
     * or second depending on how it compares with the user ID.
     */
    @Override
    @androidx.annotation.NonNull
    public String getScheduledChannelID() {
        return createSingleChannelID(getUserID(), SCHEDULE_ID);
    }

    /**
     * Orders the two IDs with String.compareTo (UTF-16 code unit order, so uppercase letters sort
     * before lowercase) and joins them with a colon, which makes the result independent of
     * argument order. Equal IDs give null. Example: (bob, alice) and (alice, bob) both give
     * alice:bob.
     */
    @Override
    @androidx.annotation.NonNull
    public String createSingleChannelID(@androidx.annotation.NonNull String userID1, @androidx.annotation.NonNull String userID2) {
        if (userID1.equals(userID2)) {
            return null;
        } else if (userID1.compareTo(userID2) < 0) {
            return userID1 + ":" + userID2;
        } else {
            return userID2 + ":" + userID1;
        }
    }

    /**
     * Joins the sorted IDs with semicolons, unlike the colon used by the two-ID form. Null or
     * empty input gives an empty string. Example: [c, a, b] gives a;b;c; duplicates are kept, so
     * [a, a] gives a;a.
     */
    @Override
    @androidx.annotation.NonNull
    public String createSingleChannelID(@androidx.annotation.NonNull List<String> userIDList) {
        StringBuilder outStr = new StringBuilder();
        if (userIDList != null && userIDList.size() != 0) {
            // Sorting an array copy leaves the caller's list in its original order.
            String[] userIDs = userIDList.toArray(new String[0]);
            Arrays.sort(userIDs);
            for (int i = 0; i < userIDs.length; i++) {
                if (i != 0) {
                    outStr.append(";");
                }
                outStr.append(userIDs[i]);
            }
            return outStr.toString();
        } else {
            return outStr.toString();
        }
    }
}
