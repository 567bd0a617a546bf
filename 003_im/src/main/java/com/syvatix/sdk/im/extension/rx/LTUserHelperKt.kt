/*
 * Wraps the callback-style requests of LTUserHelper as RxJava Observables. There is one extension
 * per request, and each forwards its arguments unchanged plus a listener bound to the emitter.
 * Because Observable.create defers its block, no request is sent until subscription, and every
 * subscriber sends its own request with the same transID. An inline listener turns a result into
 * one onNext followed by onComplete, and an LTErrorInfo into onError, so each stream ends after
 * one value or one error. Some wrappers hand the emitter to a separate closure class instead of an
 * inline listener.
 */
package com.syvatix.sdk.im.extension.rx

import android.net.Uri

import com.syvatix.sdk.im.queries.LTIQResponse
import com.syvatix.sdk.im.queries.LTQueryPlusMenuListResponse
import com.syvatix.sdk.im.queries.LTQueryUserDataResponse
import com.syvatix.sdk.im.queries.LTQueryUserDeviceNotifyResponse
import com.syvatix.sdk.im.queries.LTQueryUserProfileResponse
import com.syvatix.sdk.im.users.LTDownloadPlusMenuResponse
import com.syvatix.sdk.im.users.LTSetUserProfileResponse
import com.syvatix.sdk.im.users.LTUserDeviceMuteResponse
import com.syvatix.sdk.im.users.LTUserDeviceNotifyPreviewResponse
import com.syvatix.sdk.im.users.LTUserDeviceNotifySoundResponse
import com.syvatix.sdk.im.users.LTUserHelper
import com.syvatix.sdk.im.users.LTUserProfileFileResponse
import com.syvatix.sdk.im.users.LTUserPushTokenResponse
import com.syvatix.sdk.listener.LTCallbackResultListener
import com.syvatix.sdk.listener.LTErrorInfo
import com.syvatix.sdk.storage.LTFileInfo

import io.reactivex.Observable

/**
 * The emitter is passed to LTUserHelperSetUserNicknameClosure1x1, so that class, not this
 * function, decides how results and errors reach subscribers.
 */
fun LTUserHelper.setUserNickname(transID: String, nickname: String): Observable<LTSetUserProfileResponse> {
    return Observable.create { emitter ->
        this.setUserNickname(transID, nickname, LTUserHelperSetUserNicknameClosure1x1(emitter))
    }
}

/**
 * A null avatarUri is forwarded as is, and the stream's result type is the same profile-file
 * response that deleteUserAvatar emits.
 */
fun LTUserHelper.setUserAvatar(transID: String, avatarUri: Uri?): Observable<LTUserProfileFileResponse> {
    return Observable.create { emitter ->
        this.setUserAvatar(transID, avatarUri, LTUserHelperSetUserAvatarClosure1x1(emitter))
    }
}

fun LTUserHelper.deleteUserAvatar(transID: String, fileInfo: LTFileInfo): Observable<LTUserProfileFileResponse> {
    return Observable.create { emitter ->
        this.deleteUserAvatar(transID, fileInfo, object : LTCallbackResultListener<LTUserProfileFileResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                // LTErrorInfo is passed straight to onError, which compiles only because it is a
                // Throwable; no mapping or wrapping is done.
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTUserProfileFileResponse) {
                // onComplete must follow onNext so that operators waiting for termination, such as
                // toList or concat, can go on after the single response.
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * Both lookup sets and brandID may be null, and all three are forwarded unchanged to the helper.
 */
fun LTUserHelper.queryUserProfile(
    transID: String,
    userIDs: Set<String>?,
    phoneNumbers: Set<String>?,
    brandID: String?
): Observable<LTQueryUserProfileResponse> {
    return Observable.create { emitter ->
        this.queryUserProfile(transID, userIDs, phoneNumbers, brandID, object : LTCallbackResultListener<LTQueryUserProfileResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTQueryUserProfileResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * Has the same single-response shape and response type as queryPhoneNumber, but is keyed by phone
 * numbers with an optional brandID.
 */
fun LTUserHelper.queryUserID(transID: String, phoneNumbers: Set<String>, brandID: String?): Observable<LTQueryUserDataResponse> {
    return Observable.create { emitter ->
        this.queryUserID(transID, phoneNumbers, brandID, object : LTCallbackResultListener<LTQueryUserDataResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTQueryUserDataResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * Unlike in queryUserProfile, the set here is non-null, so at least an empty set must be supplied.
 */
fun LTUserHelper.queryPhoneNumber(transID: String, userIDs: Set<String>): Observable<LTQueryUserDataResponse> {
    return Observable.create { emitter ->
        this.queryPhoneNumber(transID, userIDs, object : LTCallbackResultListener<LTQueryUserDataResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTQueryUserDataResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * Takes only transID, and the returned stream still emits one value and then completes.
 */
fun LTUserHelper.queryDeviceNotify(transID: String): Observable<LTQueryUserDeviceNotifyResponse> {
    return Observable.create { emitter ->
        this.queryDeviceNotify(transID, object : LTCallbackResultListener<LTQueryUserDeviceNotifyResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTQueryUserDeviceNotifyResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * The emitter goes to LTUserHelperSetUserPushTokenClosure1x1, so how the stream ends is decided
 * there.
 */
fun LTUserHelper.setUserPushToken(transID: String, key: String): Observable<LTUserPushTokenResponse> {
    return Observable.create { emitter ->
        this.setUserPushToken(transID, key, LTUserHelperSetUserPushTokenClosure1x1(emitter))
    }
}

/**
 * A null time is forwarded as is, and the helper call decides what it means alongside muteAll.
 */
fun LTUserHelper.setUserDeviceMute(transID: String, muteAll: Boolean, time: Long?): Observable<LTUserDeviceMuteResponse> {
    return Observable.create { emitter ->
        this.setUserDeviceMute(transID, muteAll, time, LTUserHelperSetUserDeviceMuteClosure1x1(emitter))
    }
}

/**
 * soundType and the nullable soundID go to the helper unchanged, and the emitter is handed to
 * LTUserHelperSetDeviceNotifySoundClosure1x1.
 */
fun LTUserHelper.setDeviceNotifySound(transID: String, soundType: Int, soundID: String?): Observable<LTUserDeviceNotifySoundResponse> {
    return Observable.create { emitter ->
        this.setDeviceNotifySound(transID, soundType, soundID, LTUserHelperSetDeviceNotifySoundClosure1x1(emitter))
    }
}

/**
 * Keeps the helper's capitalised name SetUserDeviceNotifyPreview, so callers must use that
 * spelling for the Rx form too.
 */
fun LTUserHelper.SetUserDeviceNotifyPreview(
    transID: String,
    hidingSender: Boolean,
    hidingContent: Boolean
): Observable<LTUserDeviceNotifyPreviewResponse> {
    return Observable.create { emitter ->
        this.SetUserDeviceNotifyPreview(transID, hidingSender, hidingContent, object : LTCallbackResultListener<LTUserDeviceNotifyPreviewResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTUserDeviceNotifyPreviewResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * Emits one LTDownloadPlusMenuResponse for menuID, then completes.
 */
fun LTUserHelper.downloadPlusMenu(transID: String, menuID: String): Observable<LTDownloadPlusMenuResponse> {
    return Observable.create { emitter ->
        this.downloadPlusMenu(transID, menuID, object : LTCallbackResultListener<LTDownloadPlusMenuResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTDownloadPlusMenuResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * counts is forwarded as given, with no range check here.
 */
fun LTUserHelper.queryPlusMenuList(transID: String, counts: Int): Observable<LTQueryPlusMenuListResponse> {
    return Observable.create { emitter ->
        this.queryPlusMenuList(transID, counts, object : LTCallbackResultListener<LTQueryPlusMenuListResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTQueryPlusMenuListResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }
}

/**
 * Both booleans and the nullable userIDs pass through unchanged, and the response is the generic
 * LTIQResponse rather than a request-specific type.
 */
fun LTUserHelper.revokeUserAccount(transID: String, userIDs: Set<String>?, revoke: Boolean, kickSession: Boolean): Observable<LTIQResponse> {
    return Observable.create { emitter ->
        this.revokeUserAccount(transID, userIDs, revoke, kickSession, object : LTCallbackResultListener<LTIQResponse> {
            override fun onError(errorInfo: LTErrorInfo) {
                emitter.onError(errorInfo)
            }

            override fun onResult(result: LTIQResponse) {
                emitter.onNext(result)
                emitter.onComplete()
            }
        })
    }

}
