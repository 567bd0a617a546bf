/*
 * Adapts the callback-style calls of LTChannelHelper to RxJava by giving each call an extension
 * function that returns an Observable. Each wrapper builds its Observable with Observable.create.
 * On every subscription it calls the same-named method on the receiver and hands the subscriber's
 * ObservableEmitter to a per-call closure object. The lambdas never emit anything themselves, so
 * every value or error a subscriber sees must come through those closure objects. Because create
 * is lazy, nothing is sent before subscription, and each new subscriber triggers a fresh call with
 * the same arguments, including the same transID.
 */
package com.syvatix.sdk.im.extension.rx

import android.net.Uri
import com.syvatix.sdk.im.channels.LTChannelHelper
import com.syvatix.sdk.im.channels.LTChannelPreferenceResponse
import com.syvatix.sdk.im.channels.LTChannelProfileFileResponse
import com.syvatix.sdk.im.channels.LTChannelProfileResponse
import com.syvatix.sdk.im.channels.LTChannelRole
import com.syvatix.sdk.im.channels.LTChannelType
import com.syvatix.sdk.im.channels.LTCreateChannelResponse
import com.syvatix.sdk.im.channels.LTDismissChannelResponse
import com.syvatix.sdk.im.channels.LTInviteMemberResponse
import com.syvatix.sdk.im.channels.LTJoinChannelResponse
import com.syvatix.sdk.im.channels.LTJoinMethod
import com.syvatix.sdk.im.channels.LTKickMemberResponse
import com.syvatix.sdk.im.channels.LTLeaveChannelResponse
import com.syvatix.sdk.im.channels.LTMemberRoleResponse
import com.syvatix.sdk.im.channels.LTSetChannelMemberProfileResponse
import com.syvatix.sdk.im.message.LTMemberModel
import com.syvatix.sdk.im.queries.LTQueryChannelMembersResponse
import com.syvatix.sdk.im.queries.LTQueryChannelReadInfoResponse
import com.syvatix.sdk.im.queries.LTQueryChannelsReadTimeResponse
import com.syvatix.sdk.im.queries.LTQueryChannelsResponse
import com.syvatix.sdk.im.queries.LTQueryUnreadChannelsResponse
import com.syvatix.sdk.storage.LTFileInfo
import io.reactivex.Observable

/**
 * The extension leaves out the trailing callback parameter, so it has a different arity from the
 * four-argument call it wraps. That lets both exist side by side instead of one hiding the other.
 */
fun LTChannelHelper.createSingleChannel(transID: String, memberModel: LTMemberModel): Observable<LTCreateChannelResponse> {
    return Observable.create {
        // Inside the create lambda, it is the ObservableEmitter and the unqualified call resolves
        // against the extension receiver. The call runs on the subscribing thread unless the chain
        // uses subscribeOn.
        createSingleChannel(transID, memberModel, LTChannelHelperCreateSingleChannelClosure1x1(it))
    }
}

/**
 * Only transID is forwarded, and the closure captures just the emitter.
 */
fun LTChannelHelper.createMyFileChannel(transID: String): Observable<LTCreateChannelResponse> {
    return Observable.create {
        createMyFileChannel(transID, LTChannelHelperCreateMyFileChannelClosure1x1(it))
    }
}

/**
 * The wrapper validates nothing. An empty member set or blank subject reaches the receiver exactly
 * as given.
 */
fun LTChannelHelper.createGroupChannel(transID: String, chID: String, channelSubject: String, memberModelSet: Set<LTMemberModel>): Observable<LTCreateChannelResponse> {
    return Observable.create {
        createGroupChannel(transID, chID, channelSubject, memberModelSet, LTChannelHelperCreateGroupChannelClosure1x1(it))
    }
}

/**
 * Unlike the group variant, subject, corpID and the member set may be null, and nulls are passed
 * through unchanged along with canJoin.
 */
fun LTChannelHelper.createEnterpriseChannel(
    transID: String,
    chID: String,
    channelSubject: String?,
    corpID: String?,
    memberModelSet: Set<LTMemberModel>?,
    canJoin: Boolean
): Observable<LTCreateChannelResponse> {
    return Observable.create {
        createEnterpriseChannel(transID, chID, channelSubject, corpID, memberModelSet, canJoin, LTChannelHelperCreateEnterpriseChannelClosure1x1(it))
    }
}

/**
 * The fan member set and corpID are forwarded as given, and the result type is shared with the
 * other create wrappers.
 */
fun LTChannelHelper.createFanSingleChannel(transID: String, fanChID: String, fanUserMemberModelSet: Set<LTMemberModel>, corpID: String): Observable<LTCreateChannelResponse> {
    return Observable.create {
        createFanSingleChannel(transID, fanChID, fanUserMemberModelSet, corpID, LTChannelHelperCreateFanSingleChannelClosure1x1(it))
    }
}

/**
 * The result is the same LTCreateChannelResponse type as the other create wrappers, so subscribers
 * can handle every channel creation alike.
 */
fun LTChannelHelper.createSystem2UserChannel(transID: String, systemUser: String, subject: String): Observable<LTCreateChannelResponse> {
    return Observable.create {
        createSystem2UserChannel(transID, systemUser, subject, LTChannelHelperCreateSystem2UserChannelClosure1x1(it))
    }
}

/**
 * A single channel ID per call. Repeating the subscription sends the dismiss request again.
 */
fun LTChannelHelper.dismissChannel(transID: String, chID: String): Observable<LTDismissChannelResponse> {
    return Observable.create {
        dismissChannel(transID, chID, LTChannelHelperDismissChannelClosure1x1(it))
    }
}

/**
 * The single-channel overload takes a transID. The list overload below does not.
 */
fun LTChannelHelper.leaveChannel(transID: String, chID: String): Observable<LTLeaveChannelResponse> {
    return Observable.create {
        leaveChannel(transID, chID, LTChannelHelperLeaveChannelClosure1x1(it))
    }
}

/**
 * This batch overload has no transID. chIDs.size is read inside the create lambda, so it is taken
 * at subscribe time. An empty list passes 0 to LTChannelHelperLeaveChannelClosure2x1 together with
 * the emitter.
 */
fun LTChannelHelper.leaveChannel(chIDs: List<String>): Observable<LTLeaveChannelResponse> {
    return Observable.create {
        leaveChannel(chIDs, LTChannelHelperLeaveChannelClosure2x1(it, chIDs.size))
    }
}

/**
 * joinMethod is forwarded untouched alongside the member set. Duplicates cannot occur in the Set
 * itself.
 */
fun LTChannelHelper.inviteMembers(transID: String, chID: String, memberModelSet: Set<LTMemberModel>, joinMethod: LTJoinMethod): Observable<LTInviteMemberResponse> {
    return Observable.create {
        inviteMembers(transID, chID, memberModelSet, joinMethod, LTChannelHelperInviteMembersClosure1x1(it))
    }
}

/**
 * The members to remove go as a Set, so the same model is never sent twice in one call.
 */
fun LTChannelHelper.kickMembers(transID: String, chID: String, memberModelSet: Set<LTMemberModel>): Observable<LTKickMemberResponse> {
    return Observable.create {
        kickMembers(transID, chID, memberModelSet, LTChannelHelperKickMembersClosure1x1(it))
    }
}

/**
 * byWho is passed as a plain String next to joinMethod. The wrapper does not interpret either.
 */
fun LTChannelHelper.joinChannel(transID: String, chID: String, joinMethod: LTJoinMethod, byWho: String): Observable<LTJoinChannelResponse> {
    return Observable.create {
        joinChannel(transID, chID, joinMethod, byWho, LTChannelHelperJoinChannelClosure1x1(it))
    }
}

/**
 * The single-user overload yields LTMemberRoleResponse, while the list overload below yields a
 * different response type.
 */
fun LTChannelHelper.setMemberRole(transID: String, chID: String, userID: String, roleID: LTChannelRole): Observable<LTMemberRoleResponse> {
    return Observable.create {
        setMemberRole(transID, chID, userID, roleID, LTChannelHelperSetMemberRoleClosure1x1(it))
    }
}

/**
 * The list overload yields LTSetChannelMemberProfileResponse, so subscribers of the two
 * setMemberRole forms handle different types.
 */
fun LTChannelHelper.setMemberRole(
    transID: String,
    chID: String,
    userIDs: List<String>,
    roleID: LTChannelRole
): Observable<LTSetChannelMemberProfileResponse> {
    return Observable.create {
        setMemberRole(transID, chID, userIDs, roleID, LTChannelHelperSetMemberRoleClosure2x1(it))
    }
}

/**
 * The mute, ring tone and nickname setters all emit LTChannelPreferenceResponse.
 */
fun LTChannelHelper.setChannelMute(transID: String, chID: String, isMute: Boolean): Observable<LTChannelPreferenceResponse> {
    return Observable.create {
        setChannelMute(transID, chID, isMute, LTChannelHelperSetChannelMuteClosure1x1(it))
    }
}

/**
 * A null ringToneID is forwarded as null. The wrapper adds no default.
 */
fun LTChannelHelper.setChannelRingTone(transID: String, chID: String, ringToneID: String?): Observable<LTChannelPreferenceResponse> {
    return Observable.create {
        setChannelRingTone(transID, chID, ringToneID, LTChannelHelperSetChannelRingToneClosure1x1(it))
    }
}

/**
 * A null nickname is forwarded as is, with no substitution.
 */
fun LTChannelHelper.setChannelUserNickname(transID: String, chID: String, nickname: String?): Observable<LTChannelPreferenceResponse> {
    return Observable.create {
        setChannelUserNickname(transID, chID, nickname, LTChannelHelperSetChannelUserNicknameClosure1x1(it))
    }
}

/**
 * The subject, ext-property, custom-attribute and ranking setters all emit
 * LTChannelProfileResponse.
 */
fun LTChannelHelper.setChannelSubject(transID: String, chID: String, subject: String): Observable<LTChannelProfileResponse> {
    return Observable.create {
        setChannelSubject(transID, chID, subject, LTChannelHelperSetChannelSubjectClosure1x1(it))
    }
}

fun LTChannelHelper.setChannelExtProperties(transID: String, chID: String, chExtProperties: String): Observable<LTChannelProfileResponse> {
    return Observable.create {
        setChannelExtProperties(transID, chID, chExtProperties, LTChannelHelperSetChannelExtPropertiesClosure1x1(it))
    }
}

/**
 * This is the only wrapper here whose Observable carries a plain Boolean rather than a response
 * object.
 */
fun LTChannelHelper.setChannelChProperties(transID: String, chID: String, chType: LTChannelType, canJoin: Boolean): Observable<Boolean> {
    return Observable.create {
        setChannelChProperties(transID, chID, chType, canJoin, LTChannelHelperSetChannelChPropertiesClosure1x1(it))
    }
}

/**
 * customAttr is forwarded as a raw Int with no range check.
 */
fun LTChannelHelper.setChannelCustomAttr(transID: String, chID: String, customAttr: Int): Observable<LTChannelProfileResponse> {
    return Observable.create {
        setChannelCustomAttr(transID, chID, customAttr, LTChannelHelperSetChannelCustomAttrClosure1x1(it))
    }
}

/**
 * ranking is forwarded as a raw Int with no range check.
 */
fun LTChannelHelper.setChannelRanking(transID: String, chID: String, ranking: Int): Observable<LTChannelProfileResponse> {
    return Observable.create {
        setChannelRanking(transID, chID, ranking, LTChannelHelperSetChannelRankingClosure1x1(it))
    }
}

/**
 * avatarUri may be null and is passed on unchanged. Both avatar wrappers emit
 * LTChannelProfileFileResponse.
 */
fun LTChannelHelper.setChannelAvatar(transID: String, chID: String, avatarUri: Uri?): Observable<LTChannelProfileFileResponse> {
    return Observable.create {
        setChannelAvatar(transID, chID, avatarUri, LTChannelHelperSetChannelAvatarClosure1x1(it))
    }
}

/**
 * Unlike setChannelAvatar, this takes a non-null LTFileInfo.
 */
fun LTChannelHelper.deleteChannelAvatar(transID: String, chID: String, fileInfo: LTFileInfo): Observable<LTChannelProfileFileResponse> {
    return Observable.create {
        deleteChannelAvatar(transID, chID, fileInfo, LTChannelHelperDeleteChannelAvatarClosure1x1(it))
    }
}

/**
 * This single-channel query uses its own closure class, separate from the list queries, even
 * though all three call queryChannel.
 */
fun LTChannelHelper.queryChannel(transID: String, chID: String, withMembers: Boolean): Observable<LTQueryChannelsResponse> {
    return Observable.create {
        queryChannel(transID, chID, withMembers, LTChannelHelperQueryChannelClosure1x1(it))
    }
}

/**
 * Both queryChannelList overloads call queryChannel and differ only in the second parameter type.
 * Passing a bare null literal there fails overload resolution, so callers must use a typed null
 * such as null as Long?.
 */
fun LTChannelHelper.queryChannelList(transID: String, chTypes: List<LTChannelType>?, withMembers: Boolean, batchCount: Int?): Observable<LTQueryChannelsResponse> {
    return Observable.create {
        queryChannel(transID, chTypes, withMembers, batchCount, LTChannelHelperQueryChannelListClosure1x1(it))
    }
}

/**
 * The Long? form uses LTChannelHelperQueryChannelListClosure2x1, and batchCount may be null in
 * both forms.
 */
fun LTChannelHelper.queryChannelList(transID: String, lastUpdateTime: Long?, withMembers: Boolean, batchCount: Int?): Observable<LTQueryChannelsResponse> {
    return Observable.create {
        queryChannel(transID, lastUpdateTime, withMembers, batchCount, LTChannelHelperQueryChannelListClosure2x1(it))
    }
}

/**
 * lastUpdateTime is non-null here, unlike the Long? list query.
 */
fun LTChannelHelper.queryCorpChannelList(transID: String, lastUpdateTime: Long): Observable<LTQueryChannelsResponse> {
    return Observable.create {
        queryCorpChannelList(transID, lastUpdateTime, LTChannelHelperQueryCorpChannelListClosure1x1(it))
    }
}

/**
 * The read-info query takes a non-null chID.
 */
fun LTChannelHelper.queryChannelReadInfo(transID: String, chID: String): Observable<LTQueryChannelReadInfoResponse> {
    return Observable.create {
        queryChannelReadInfo(transID, chID, LTChannelHelperQueryChannelReadInfoClosure1x1(it))
    }
}

/**
 * chID is nullable and is forwarded as given.
 */
fun LTChannelHelper.queryChannelReadTime(transID: String, chID: String?): Observable<LTQueryChannelsReadTimeResponse> {
    return Observable.create {
        queryChannelReadTime(transID, chID, LTChannelHelperQueryChannelReadTimeClosure1x1(it))
    }
}

/**
 * chID, lastChType and count may each be null and are passed straight through.
 */
fun LTChannelHelper.queryChannelsReadTime(transID: String, chID: String?, lastChType: LTChannelType?, count: Int?): Observable<LTQueryChannelsReadTimeResponse> {
    return Observable.create {
        queryChannelsReadTime(transID, chID, lastChType, count, LTChannelHelperQueryChannelsReadTimeClosure1x1(it))
    }
}

/**
 * Only transID is needed.
 */
fun LTChannelHelper.queryUnreadChannels(transID: String): Observable<LTQueryUnreadChannelsResponse> {
    return Observable.create {
        queryUnreadChannels(transID, LTChannelHelperQueryUnreadChannelsClosure1x1(it))
    }
}

/**
 * The wrapper name differs from the receiver's method, queryChannelMembers. lastUserID and count
 * are forwarded unchecked.
 */
fun LTChannelHelper.queryChannelMembersByChID(transID: String, chID: String, lastUserID: String, count: Int): Observable<LTQueryChannelMembersResponse> {
    return Observable.create {
        queryChannelMembers(transID, chID, lastUserID, count, LTChannelHelperQueryChannelMembersByChIDClosure1x1(it))
    }
}
