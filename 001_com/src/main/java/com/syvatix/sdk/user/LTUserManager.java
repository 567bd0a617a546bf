/*
 * Caches user records in a map keyed by user ID, mirrors them into an encrypted database, and
 * refreshes them from server replies. getLTUsersByServer and getLTUserStatusByServer send a
 * request through the HTTP helper, then flatMap the reply into an Observable that either emits one
 * parsed result and completes, or fails with an LTErrorInfo. Each user in a login reply is copied
 * through JSON into an LTUser for the caller and a UserEntity that replaces the cached and stored
 * record, keeping the previous tokens and notifying online managers when the record changed.
 * initUserDate fills the map from the database.
 */
package com.syvatix.sdk.user;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.LTSDKNoInitializationException;
import com.syvatix.sdk.db.LTDBCipherHelper;
import com.syvatix.sdk.http.LTHttpClientHelper;
import com.syvatix.sdk.http.request.LTRequest;
import com.syvatix.sdk.http.request.LTUserStatusRequest;
import com.syvatix.sdk.http.response.UserStatus;
import com.syvatix.sdk.http.response.UserStatusResponse;
import com.syvatix.sdk.http.response.Wlogin;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.manager.AbstractManager;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.LTLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LTUserManager {

    private static final String TAG = LTUserManager.class.getSimpleName();
    public static final String LTPIX = "ltpix";

    /**
     * Lazy-holder singleton: the JVM initializes LazyHolder, and so creates the instance, once on
     * the first call.
     */
    public static LTUserManager getInstance() {
        return LTUserManager.LazyHolder.instance;
    }
    /**
     * Null until initUserDate delivers or getUserMap creates it; initUserDate assigns a whole new
     * map, so entries added before it delivers are dropped from memory.
     */
    private Map<String, UserEntity> userMap;

    /**
     * Package-private; outside code reaches the single instance through getInstance.
     */
    LTUserManager() {
    }

    /**
     * Emits one list of LTUserStatus built by parseLTUserStatus, or the error produced by
     * handleLTUserStatus.
     */
    public Observable<List<LTUserStatus>> getLTUserStatusByServer(LTUserStatusRequest request) {
        LTLog.d(TAG, "getLTUsersByServer");

        return LTHttpClientHelper.getInstance()
                .getUserService()
                .getUserStatus(request)
                .flatMap(new Function<UserStatusResponse, ObservableSource<List<LTUserStatus>>>() {
                    @Override
                    public ObservableSource<List<LTUserStatus>> apply(UserStatusResponse userStatusResponse) throws Exception {
                        return handleLTUserStatus(userStatusResponse);
                    }
                });
    }

    /**
     * A null reply fails with UNDEFINED_ERROR; return code 0 emits the parsed list and completes;
     * any other code fails with RESPONSE_ERROR carrying the server's code and message.
     */
    private Observable<List<LTUserStatus>> handleLTUserStatus(UserStatusResponse userStatusResponse) {
        return Observable.create(emitter -> {
            if (userStatusResponse == null) {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.UNDEFINED_ERROR, "return data null");
                emitter.onError(errorInfo);
            } else if (userStatusResponse.getReturnCode() == 0) {
                emitter.onNext(parseLTUserStatus(userStatusResponse.getUserStatuses()));
                emitter.onComplete();
            } else {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, userStatusResponse.getReturnCode(), userStatusResponse.getReturnMsg());
                emitter.onError(errorInfo);
            }
        });
    }

    /**
     * Null or empty input gives an empty list, never null. canVOIP in effect depends only on
     * userType: it must be A, B, C, D, 1 or 2, and such a value is non-empty, which already
     * satisfies the first group of checks. For example, userType "2" with every ID field null
     * gives canVOIP true and canIM false.
     */
    private List<LTUserStatus> parseLTUserStatus(List<UserStatus> userStatuses) {
        List<LTUserStatus> userStatusList = new ArrayList<>();

        if (userStatuses != null && !userStatuses.isEmpty()) {
            for (UserStatus userStatus : userStatuses) {
                LTUserStatus ltUserStatus = new LTUserStatus();

                ltUserStatus.brandID = userStatus.getBrandID();
                ltUserStatus.corpID = userStatus.getCorpID();
                ltUserStatus.email = userStatus.getEmail();
                ltUserStatus.phone = userStatus.getPhone();
                ltUserStatus.userID = userStatus.getUserID();
                ltUserStatus.semiUID = userStatus.getSemiUID();
                // A status without a userType, for example one with only a phone, cannot VOIP.
                ltUserStatus.canVOIP = ((!Strings.isNullOrEmpty(userStatus.getUserID())) ||
                        (!Strings.isNullOrEmpty(userStatus.getPhone())) ||
                        (!Strings.isNullOrEmpty(userStatus.getSemiUID())) ||
                        (!Strings.isNullOrEmpty(userStatus.getEmail())) ||
                        (!Strings.isNullOrEmpty(userStatus.getUserType()))) && userStatus.getUserType() != null &&
                        (userStatus.getUserType().equals("A") || userStatus.getUserType().equals("B") || userStatus.getUserType().equals("C") || userStatus.getUserType().equals("D") ||
                                userStatus.getUserType().equals("1") || userStatus.getUserType().equals("2"));
                // Only a non-empty userID enables IM, so a phone-only or email-only status gets
                // false.
                ltUserStatus.canIM = (!Strings.isNullOrEmpty(userStatus.getUserID()));

                userStatusList.add(ltUserStatus);
            }
        }

        return userStatusList;
    }

    /**
     * Emits one LTUsers whose list holds the logged-in user followed by each bound account.
     */
    public Observable<LTUsers> getLTUsersByServer(LTRequest request) {
        LTLog.d(TAG, "getLTUsersByServer");

        return LTHttpClientHelper.getInstance()
                .getUserService()
                .getUsers(request)
                .flatMap(wlogin -> handleWlogin(wlogin));
    }

    /**
     * Same outcome rules as handleLTUserStatus: null fails, code 0 emits and completes, any other
     * code fails with the server's code and message.
     */
    private Observable<LTUsers> handleWlogin(Wlogin wlogin) {
        LTLog.d(TAG, "handleWlogin");
        return Observable.create(emitter -> {
            if (wlogin == null) {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.UNDEFINED_ERROR, "return data null");
                emitter.onError(errorInfo);
            } else if (wlogin.getReturnCode() == 0) {
                emitter.onNext(parseUserData(wlogin));
                emitter.onComplete();
            } else {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, wlogin.getReturnCode(), wlogin.getReturnMsg());
                emitter.onError(errorInfo);
            }
        });
    }

    /**
     * The list keeps reply order, primary user first, then binds in order; an entry is null when
     * updateUserData fails for that user.
     */
    private LTUsers parseUserData(Wlogin wlogin) {
        LTUsers users = new LTUsers();

        List<LTUser> userList = new ArrayList<>();
        List<UserEntity> userEntityList = new ArrayList<>();

        LTUser user;

        // Wlogin is accepted here because updateUserData takes any FullUserData subtype.
        user = updateUserData(wlogin);
        userList.add(user);

        if (wlogin.binds != null && !wlogin.binds.isEmpty()) {
            for (FullUserData userData : wlogin.binds) {
                user = updateUserData(userData);
                userList.add(user);
            }
        }
        users.setUsers(userList);

        return users;
    }

    /**
     * Serializes the input once with nulls kept, then reads that same JSON into an LTUser with
     * Gson and into a UserEntity with the Jackson mapper. The entity is written to the map and the
     * database. An IOException or clone failure returns null after the stack trace is printed.
     */
    private <T extends FullUserData> LTUser updateUserData(T userData) {
        try {
            LTLog.d(TAG, "updateUserData:" + userData);

            // 1. use Gson to copy object
            Gson gson = new GsonBuilder().serializeNulls().create();
            String json = gson.toJson(userData);
            LTUser user = gson.fromJson(json, LTUser.class);

            // 2. use jackson to copy object
            UserEntity userEntity = DataObjectMapper.getInstance().readValue(json, UserEntity.class);

            // Only the first joined company sets corpID; with none, the value read from the JSON
            // stays.
            if (userData.joinedCompanies != null && !userData.joinedCompanies.isEmpty()) {
                userEntity.setCorpID(userData.joinedCompanies.get(0).corpID);
            }

            userEntity.setUpdateTime(System.currentTimeMillis());

            UserEntity oldUserEntity = null;
            // The clone is taken before the map entry is replaced, so the later comparison and
            // token copies see the prior state.
            if (getUserMap().get(userEntity.getUserID()) != null) {
                oldUserEntity = (UserEntity) getUserMap().get(userEntity.getUserID()).clone();
            }

            if (null == oldUserEntity) {
                // A new user whose sip password holds the error marker is stored with an empty
                // password.
                if (userData.getSipPassword().contains("\"errorCode\":122")) {
                    // the server could not supply a sip password
                    userEntity.setSipPassword("");
                }
                getUserMap().put(userEntity.getUserID(), userEntity);
                LTDBCipherHelper.getInstance().getDatabase().getUserDao().insert(userEntity);
            } else {
                // Keep the current tokens.
                userEntity.setAccessToken(oldUserEntity.getAccessToken());
                userEntity.setAccessTokenTime(oldUserEntity.getAccessTokenTime());
                userEntity.setNotifyToken(oldUserEntity.getNotifyToken());
                // a changed xmpp server resets the notify token time
                if (oldUserEntity.getXmppServer().equals(userEntity.getXmppServer())) {
                    // An unchanged xmpp server keeps the old notify token time; a changed one sets
                    // it to 0.
                    userEntity.setNotifyTokenTime(oldUserEntity.getNotifyTokenTime());
                } else {
                    userEntity.setNotifyTokenTime(0L);
                }

                if (userData.getSipPassword().contains("\"errorCode\":122")) {
                    // the server could not supply a sip password, keep the cached one
                    String originalSipPassword = getUserMap().get(userEntity.getUserID()).getSipPassword();
                    // The map still holds the previous entity here because the put comes after, so
                    // this restores the cached password.
                    userEntity.setSipPassword(originalSipPassword);
                }
                getUserMap().put(userEntity.getUserID(), userEntity);
                LTDBCipherHelper.getInstance().getDatabase().getUserDao().insert(userEntity);

                // Managers are told only when the refreshed entity differs from the clone taken
                // before the update.
                if (!oldUserEntity.equals(userEntity)) {
                    notifyUserUpdate(userEntity);
                }
            }
            return user;
        } catch (IOException | CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads every stored UserEntity and keys it by user ID; if two rows share an ID, toMap keeps
     * the later one. On error the failure is only logged and the existing map stays as it is.
     */
    public void initUserDate() {
        LTDBCipherHelper.getInstance().getDatabase().getUserDao().getUsers().toObservable()
                .flatMapIterable(userEntities -> userEntities)
                .map(userEntity -> {
                    LTLog.i(TAG, "initUserDate ready:" + userEntity);
                    return userEntity;
                })
                .toMap(userEntity -> userEntity.getUserID()).toObservable()
                .subscribe(new Observer<Map<String, UserEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Map<String, UserEntity> stringUserEntityMap) {
                        // Replaces the whole map, including any one getUserMap created earlier.
                        userMap = stringUserEntityMap;
                        LTLog.i(TAG, "initUserDate ready:" + userMap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LTLog.i(TAG, "initUserDate onError:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Pushes the changed entity to each online manager for that user ID. If the SDK is not
     * initialized, the stack trace is printed and no manager is told.
     */
    private void notifyUserUpdate(UserEntity userEntity) {
        LTLog.d(TAG, "notifyUserUpdate:" + userEntity);
        try {
            List<AbstractManager> allManager = LTSDK.getInstance().getAllOnlineManagerByUserID(userEntity.getUserID());
            if (allManager != null) {
                for (AbstractManager manager : allManager) {
                    manager.updateUser(userEntity);
                }
            }
        } catch (LTSDKNoInitializationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getUser, this never creates the map, so it returns null before any map exists.
     */
    public UserEntity getUserEntity(String userID) {
        if (userMap == null) return null;
        return userMap.get(userID);
    }

    /**
     * Creates an empty map on first use so the callers below never see null.
     */
    private Map<String, UserEntity> getUserMap() {
        if (userMap == null) {
            userMap = new HashMap<>();
        }
        return userMap;
    }

    public UserEntity getUser(String userID) {
        return getUserMap().get(userID);
    }

    /**
     * @param user a LTUser object to insert
     *             only account src 33 is inserted, other values emit -1
     */
    public void insertLTUser(final LTUser user) {
        // Runs on the io scheduler; the observer ignores both the result and any error, so the
        // caller gets no outcome.
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                if (user.getAccountSrc().equals("33")) {
                    // Starts from a clone of the current SDK user's entity, so the new record
                    // inherits that user's other fields and overrides only the identity fields
                    // below.
                    UserEntity userEntity = (UserEntity) getUser(LTSDK.getLTUserID()).clone();
                    userEntity.setUserID(user.getUserID());
                    userEntity.setUuid(user.getUuid());
                    userEntity.setPhoneNumber(user.phoneNumber);
                    userEntity.setAccountSrc(user.accountSrc);
                    userEntity.setUpdateTime(System.currentTimeMillis());

                    // The inherited corpID belongs to the current user, so it is cleared.
                    userEntity.setCorpID("");

                    getUserMap().put(userEntity.getUserID(), userEntity);
                    Long result = LTDBCipherHelper.getInstance().getDatabase().getUserDao().insert(userEntity);
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    // -1 marks that nothing was inserted.
                    emitter.onNext(-1L);
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns the map's live key view, not a copy, or null before any map exists.
     */
    public Set<String> getAllUserID() {
        if (userMap == null) return null;
        return userMap.keySet();
    }

    /**
     * Expects userID to be cached already; it updates the cached entity, then writes the token and
     * its time with two separate DAO calls.
     */
    public void updateAccessToken(String userID, String token, Long time) {
        UserEntity userEntity = getUserMap().get(userID);
        userEntity.setAccessToken(token);
        userEntity.setAccessTokenTime(time);
        LTDBCipherHelper.getInstance().getDatabase().getUserDao().updateAccessToken(userID, token);
        LTDBCipherHelper.getInstance().getDatabase().getUserDao().updateAccessTokenTime(userID, time);
    }

    /**
     * Expects a cached entry for userID; the token and its time are written in two separate DAO
     * calls.
     */
    public void updateNotifyToken(String userID, String token, Long time) {
        UserEntity userEntity = getUserMap().get(userID);
        userEntity.setNotifyToken(token);
        userEntity.setNotifyTokenTime(time);
        LTDBCipherHelper.getInstance().getDatabase().getUserDao().updateNotifyToken(userID, token);
        LTDBCipherHelper.getInstance().getDatabase().getUserDao().updateNotifyTokenTime(userID, time);
    }

    /**
     * Expects a cached entry; updates memory first, then the stored row.
     */
    public void updateSipPassword(String userID, String password) {
        UserEntity userEntity = getUserMap().get(userID);
        userEntity.setSipPassword(password);
        LTDBCipherHelper.getInstance().getDatabase().getUserDao().updateSipPassword(userID, password);
    }

    /**
     * Clears only the in-memory map; stored rows remain, so initUserDate can load them again.
     */
    public void cleanCache() {
        getUserMap().clear();
    }

    private static class LazyHolder {
        private final static LTUserManager instance = new LTUserManager();
    }
}
