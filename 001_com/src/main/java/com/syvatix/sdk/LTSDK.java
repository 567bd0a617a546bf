/*
 * Acts as the SDK's single entry point. It holds the app context, user ID, uuid and service URL
 * once initialized, and hands out per-user managers that it loads by reflection. init runs a
 * version update, then opens the database, then gets credentials from memory, the database or the
 * server, and registers manager classes only when credentials exist. Managers are stored in
 * ManagerFactoryRegister by class and user ID: IM and storage managers are built on demand after
 * permission checks, while one call center manager is shared. Building a manager starts one
 * network watcher that passes connectivity changes to every online manager. clean ends the
 * managers, clears caches and deletes the database.
 */
package com.syvatix.sdk;

import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.google.common.base.Strings;
import com.syvatix.sdk.db.LTDBCipherHelper;
import com.syvatix.sdk.http.LTHttpClientHelper;
import com.syvatix.sdk.http.manager.LTCAManager;
import com.syvatix.sdk.http.manager.SyncConfigBase;
import com.syvatix.sdk.http.request.LTNotificationKeyRequest;
import com.syvatix.sdk.http.request.LTRequest;
import com.syvatix.sdk.http.request.LTUserStatusRequest;
import com.syvatix.sdk.http.response.Credentials;
import com.syvatix.sdk.http.response.LTBaseMessageResponse;
import com.syvatix.sdk.http.response.LTResponse;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.init.LTVersionUpdateHelper;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.manager.AbstractManager;
import com.syvatix.sdk.manager.ManagerCenter;
import com.syvatix.sdk.manager.ManagerFactoryRegister;
import com.syvatix.sdk.user.LTUserManager;
import com.syvatix.sdk.user.LTUserStatus;
import com.syvatix.sdk.user.LTUserSubject;
import com.syvatix.sdk.user.LTUsers;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.LTLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The ON_START and ON_STOP handlers below run only after an instance is added as an observer of a
 * Lifecycle; nothing in this class adds it.
 */
public class LTSDK implements LifecycleObserver {

    private static final String TAG = LTSDK.class.getSimpleName();

    public static String UUIDA = "321097fd-d54a-4d40-a97a-1820d763f4c3";

    public static final boolean RECORD_FULL_LOG = false;

    /**
     * Set by init only when the options carry a non-null context. It is used for the version
     * update, the database, network observation and the constructor argument of IM and storage
     * managers.
     */
    private Context context;

    /**
     * Created lazily inside init's first map step, when the returned Observable is subscribed, not
     * when init is called. Repeated init runs reuse it, so fields whose options are empty keep
     * their earlier values.
     */
    private static LTSDK instance;

    /**
     * Overwritten by init only when options.userID is non-empty; checkStartReady and the request
     * builders read it at call time.
     */
    public String LTUserID;

    /**
     * Overwritten by init only when options.uuid is non-empty; a non-empty value here is what
     * makes init load user data.
     */
    public String LTuuID;

    public String LT_AA_URL;

    /**
     * False until the first ON_START event arrives.
     */
    private boolean isForeground;

    private boolean isBackgroundKeepAlive;

    /**
     * Throws the checked exception until a subscription to init has run far enough to create the
     * instance.
     */
    public static LTSDK getInstance() throws LTSDKNoInitializationException {
        if (instance == null) {
            throw new LTSDKNoInitializationException("LTSDK not ready");
        }
        return instance;
    }

    private LTSDK () {
    }

    /**
     * Like the static getters below, reads the instance without the null check that getInstance
     * makes, so it needs init to have created the instance first.
     */
    public static Context getContext() {
        return instance.context;
    }

    public static String getLTuuID() {
        return instance.LTuuID;
    }

    public static String getLTUserID() {
        return instance.LTUserID;
    }

    public static String getLT_AA_URL() {
        return instance.LT_AA_URL;
    }

    /**
     * Marks the app as visible; isForeground() reports this flag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void AppEnterForeground() {
        LTLog.d(TAG, "APP IS ON FOREGROUND");
        isForeground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void AppEnterBackground() {
        LTLog.d(TAG, "APP IS IN BACKGROUND");
        // Cleared on every ON_STOP whatever the keep-alive setting is.
        isForeground = false;
        if (!isBackgroundKeepAlive) {
        }
    }

    /**
     * Guards networkDetect so the connectivity stream is subscribed at most once per instance.
     */
    private boolean networkDetect = false;

    /**
     * The lock covers only building the Observable; the work runs on a new thread when someone
     * subscribes. The chain emits true when usable credentials were obtained and managers
     * registered, and false when credentials are Credentials.NULL. Errors from the version update
     * or from an uncaught server fetch end the chain with that error.
     */
    public static synchronized Observable<Boolean> init(LTSDKOptions options) {
        return Observable.just(options)
                .observeOn(Schedulers.newThread())
                .map(ltsdkOptions -> {
                    if (instance == null) {
                        instance = new LTSDK();
                    }

                    // options and ltsdkOptions are the same object here, since the chain starts
                    // with Observable.just(options).
                    if (options.context != null) {
                        instance.context = ltsdkOptions.context;
                    }
                    if (!Strings.isNullOrEmpty(options.url)) {
                        instance.LT_AA_URL = ltsdkOptions.url;
                    }
                    if (!Strings.isNullOrEmpty(options.userID)) {
                        instance.LTUserID = ltsdkOptions.userID;
                    }
                    if (!Strings.isNullOrEmpty(options.uuid)) {
                        instance.LTuuID = ltsdkOptions.uuid;
                    }

                    LTLog.i(TAG, "init");

                    return ltsdkOptions;
                })
                .flatMap(ltsdkOptions -> {
                    // Runs before the database is opened. The Boolean it emits is ignored, and
                    // only its emissions pass the options on, so the next step runs once for each
                    // item it emits.
                    return LTVersionUpdateHelper.getInstance()
                            .update(instance.context)
                            .map(aBoolean -> {
                                return ltsdkOptions;
                            });
                })
                .flatMap(ltsdkOptions -> {
                    // Must run before credentials are read from the database in the next branch.
                    initDatabase();

                    // Credentials are reused from cache only when both userID and uuid are given.
                    // Otherwise the server is always asked with the license key, and its errors
                    // are not caught.
                    if (!Strings.isNullOrEmpty(ltsdkOptions.userID) && !Strings.isNullOrEmpty(ltsdkOptions.uuid)) {
                        if (LTCredentialManager.getInstance().getCredentials() != Credentials.NULL) {
                            return Observable.just(LTCredentialManager.getInstance().getCredentials());
                        } else {
                            return LTCredentialManager.getInstance().getCredentialsByDB().flatMap(credentials -> {
                                // Database credentials are reused only when they exist, are at
                                // most one day old, and were stored with version "5.2.2". Example:
                                // stored 25 hours ago gives updateTime + 24h < now, so the server
                                // is asked again. If that request fails, the stale or NULL
                                // database copy is returned instead.
                                if (credentials != Credentials.NULL && credentials.getUpdateTime() + TimeUnit.DAYS.toMillis(1) >= System.currentTimeMillis() && "5.2.2".equals(credentials.getVersion())) {
                                    return Observable.just(credentials);
                                } else {
                                    return LTCredentialManager.getInstance().getCredentials(ltsdkOptions.licenseKey)
                                            .onErrorReturn(throwable -> {
                                                return credentials;
                                            });
                                }
                            });
                        }
                    } else {
                        return LTCredentialManager.getInstance().getCredentials(ltsdkOptions.licenseKey);
                    }
                })
                .map(credentials -> {
                    // Fire-and-forget: init does not wait for the CA check, and its errors are
                    // only logged. It runs even when the credentials are NULL.
                    LTCAManager.getInstance().checkCAReady(SyncConfigBase.TASK.APP, credentials.getBrandID())
                            .subscribe(ready -> { }, error -> LTLog.e(TAG, "checkCAReady " + error));
                    if (credentials == Credentials.NULL) {
                        return false;
                    } else {
                        initManager();
                        // User data is loaded only when a uuid is known, from this call or from an
                        // earlier init.
                        if (!Strings.isNullOrEmpty(instance.LTuuID)) {
                            LTUserManager.getInstance().initUserDate();
                        }
                        return true;
                    }
                });
    }

    /**
     * Opens the encrypted database helper with the stored context, so a null context here reaches
     * LTDBCipherHelper unchanged.
     */
    private static void initDatabase() {
        LTDBCipherHelper.init(instance.context);
    }

    /**
     * Each class name from ManagerCenter is resolved and registered. A missing class is logged and
     * skipped, so init still succeeds with fewer managers.
     */
    private static void initManager() {
        Collection<String> managerClassNames = ManagerCenter.getInstance().getAllManagerPageName();
        for (String className : managerClassNames) {
            Class<? extends AbstractManager> manager = null;
            try {
                manager = Class.forName(className).asSubclass(AbstractManager.class);
                ManagerFactoryRegister.getInstance().register(manager);
                LTLog.i(TAG, "init %s library" + className);
            } catch (ClassNotFoundException e) {
                LTLog.i(TAG, "init %s library" + className + " fail");
            }
        }
    }

    /**
     * Events are debounced for 5 seconds, so a burst of changes gives only the last state.
     * Example: a disconnect followed 2 s later by a reconnect delivers only the reconnect, 5 s
     * after it. Handling runs on the main thread, and getAllOnlineManager may build the call
     * center manager while collecting targets.
     */
    private void networkDetect() {
        if (!networkDetect) {
            networkDetect = true;
            LTLog.i(TAG, "networkDetect");
            ReactiveNetwork.observeNetworkConnectivity(context)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .debounce(5, TimeUnit.SECONDS)
                    .subscribe(connectivity -> {
                        LTLog.d(TAG, connectivity.state().toString());
                        List<AbstractManager> allOnlineManager = getAllOnlineManager();
                        if (allOnlineManager != null) {
                            for (AbstractManager abstractManager : allOnlineManager) {
                                abstractManager.networkChange(connectivity.state());
                            }
                        }
                    });
        }
    }

    /**
     * Work happens on subscription. With no stored context, the manager teardown and cache
     * clearing are skipped, but the database is still deleted, using the context passed in. The
     * emitter then always signals true and completes.
     */
    public static Observable<Boolean> clean(Context context) {
        return Observable.create(emitter -> {
            if (instance.context != null) {
                // terminate all online managers and clear caches
                if (getInstance().getAllOnlineManager() != null) {
                    // getAllOnlineManager builds a new list on each call, so the null check and
                    // this loop use separate lists; it can also create the call center manager
                    // only for it to be ended here.
                    for (AbstractManager abstractManager : getInstance().getAllOnlineManager()) {
                        abstractManager.terminate();
                    }
                }
                // Registered manager classes and per-user instances are dropped before the user
                // and credential caches, so no lookup after clean finds an old manager.
                ManagerFactoryRegister.getInstance().clear();

                LTUserManager.getInstance().cleanCache();

                LTCredentialManager.getInstance().cleanCache();
            }

            // clean db
            LTDBCipherHelper.getInstance().deleteDatabase(context);

            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    /**
     * Missing credentials are reported as an error Observable, whereas the two status queries
     * below throw synchronously.
     */
    public Observable<LTUsers> getUsers() {
        if (LTCredentialManager.getInstance().getCredentials() == Credentials.NULL) {
            return Observable.error(new LTSDKNoInitializationException("Data not ready"));
        }

        LTRequest request = new LTRequest();
        request.setUserID(LTUserID);
        request.setUuid(LTuuID);
        return LTUserManager.getInstance().getLTUsersByServer(request);
    }

    /**
     * Queries status by phone numbers; the list is passed into the request subject as given, with
     * no check for empty or null.
     */
    public Observable<List<LTUserStatus>> getUserStatusWithPhoneNumbers(List<String> phoneNumbers) throws LTSDKNoInitializationException {
        if (LTCredentialManager.getInstance().getCredentials() == Credentials.NULL) {
            throw new LTSDKNoInitializationException("Data not ready");
        }

        LTUserStatusRequest userStatusRequest = new LTUserStatusRequest();
        LTUserSubject userSubject = new LTUserSubject();
        userSubject.setPhones(phoneNumbers);
        userStatusRequest.setUserID(LTUserID);
        userStatusRequest.setUuid(LTuuID);
        userStatusRequest.setSubject(userSubject);
        return LTUserManager.getInstance().getLTUserStatusByServer(userStatusRequest);
    }

    /**
     * Same flow as the phone query, but the subject carries semi UIDs instead of phones.
     */
    public Observable<List<LTUserStatus>> getUserStatusWithSemiUIDs(List<String> semiUIDs) throws LTSDKNoInitializationException {
        if (LTCredentialManager.getInstance().getCredentials() == Credentials.NULL) {
            throw new LTSDKNoInitializationException("Data not ready");
        }

        LTUserStatusRequest userStatusRequest = new LTUserStatusRequest();
        LTUserSubject userSubject = new LTUserSubject();
        userSubject.setSemiUIDs(semiUIDs);
        userStatusRequest.setUserID(LTUserID);
        userStatusRequest.setUuid(LTuuID);
        userStatusRequest.setSubject(userSubject);
        return LTUserManager.getInstance().getLTUserStatusByServer(userStatusRequest);
    }

    /**
     * Returns the same field as getLTUserID.
     */
    public static String getMainUserID() {
        return instance.LTUserID;
    }

    public static String getMainUserUUID() {
        return instance.LTuuID;
    }

    /**
     * Decides by whether the user's XMPP server string contains "ltpix"; an unknown user raises
     * LTNoPermissionException instead of returning false.
     */
    public static boolean isPixUser(String userID) throws LTNoPermissionException {
        // 1. get user entity
        UserEntity user = LTUserManager.getInstance().getUserEntity(userID);

        if (user == null) {
            throw new LTNoPermissionException("The user has no permission to access IM(no user)");
        }

        return user.getXmppServer().contains("ltpix");
    }

    /**
     * Reads LTUserID and LTuuID at subscription time, so values set by a later init are seen. It
     * fails with NOT_INITIALIZED when either one is empty, and otherwise emits them as a raw Pair
     * that callers cast back to String.
     */
    private Observable<Pair> checkStartReady() {
        return Observable.create(new ObservableOnSubscribe<Pair>() {
            @Override
            public void subscribe(ObservableEmitter<Pair> emitter) throws Exception {
                if (Strings.isNullOrEmpty(LTUserID) || Strings.isNullOrEmpty(LTuuID)) {
                    LTErrorInfo ltErrorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "not to start");
                    emitter.onError(ltErrorInfo);
                }
                emitter.onNext(new Pair(LTUserID, LTuuID));
                emitter.onComplete();
            }
        });
    }

    /**
     * @deprecated use updateNotificationKey(String key, boolean cleanOld)
     */
    @Deprecated
    public Observable<LTResponse> updateNotificationKey(String key) {
        // Builds the request without cleanOld, so the builder's default is sent. The os value is
        // the same constant that the two-argument overload uses.
        return checkStartReady().flatMap(new Function<Pair, ObservableSource<LTResponse>>() {
            @Override
            public ObservableSource<LTResponse> apply(Pair pair) throws Exception {
                LTNotificationKeyRequest notificationKeyRequest = LTNotificationKeyRequest.builder()
                        .key(key)
                        .os(2)
                        .userID((String) pair.first)
                        .uuid((String) pair.second)
                        .build();
                return LTHttpClientHelper.getInstance().getUserService().updateNotificationKey(notificationKeyRequest)
                        .flatMap(new Function<LTResponse, ObservableSource<LTResponse>>() {
                            @Override
                            public ObservableSource<LTResponse> apply(LTResponse response) throws Exception {
                                return handleResponse(response);
                            }
                        });

            }
        });
    }

    /**
     * Same flow as the deprecated overload, plus the cleanOld flag. Any failure, from
     * checkStartReady, the HTTP call or handleResponse, reaches the subscriber as an error.
     */
    public Observable<LTResponse> updateNotificationKey(String key, boolean cleanOld) {
        return checkStartReady().flatMap(new Function<Pair, ObservableSource<LTResponse>>() {
            @Override
            public ObservableSource<LTResponse> apply(Pair pair) throws Exception {
                LTNotificationKeyRequest notificationKeyRequest = LTNotificationKeyRequest.builder()
                        .key(key)
                        .cleanOld(cleanOld)
                        .os(2)
                        .userID((String) pair.first)
                        .uuid((String) pair.second)
                        .build();
                return LTHttpClientHelper.getInstance().getUserService().updateNotificationKey(notificationKeyRequest)
                        .flatMap(new Function<LTResponse, ObservableSource<LTResponse>>() {
                            @Override
                            public ObservableSource<LTResponse> apply(LTResponse response) throws Exception {
                                return handleResponse(response);
                            }
                        });

            }
        });
    }

    /**
     * Turns a response into one success or one error: null gives UNDEFINED_ERROR, and return code
     * 0 passes the response through. Any other code gives RESPONSE_ERROR carrying that code and
     * message; for example, code 3 with message "x" becomes an error holding 3 and "x".
     */
    private Observable<LTResponse> handleResponse(LTResponse response) {
        return Observable.create(emitter -> {
            if (response == null) {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.UNDEFINED_ERROR, "return data null");
                emitter.onError(errorInfo);
            } else if (response.getReturnCode() == 0) {
                emitter.onNext(response);
                emitter.onComplete();
            } else {
                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, response.getReturnCode(), response.getReturnMsg());
                emitter.onError(errorInfo);
            }
        });
    }

    public void parseIncomingPushWithNotify(String fcmMessage) {
        try {
            // The push body must be a JSON object; its "receiver" entry is taken as the user ID. A
            // parse failure is printed and dropped, and a missing receiver passes a null user ID
            // on.
            Map<String, Object> extMap = DataObjectMapper.getInstance().readValue(fcmMessage, Map.class);
            String userID = (String) extMap.get("receiver");
            parseIncomingPushWithNotify(userID, fcmMessage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the raw message to every manager of the user. getAllManagerByUserID builds missing IM
     * and storage managers, so an incoming push can create them.
     */
    private void parseIncomingPushWithNotify(String userID, String fcmMessage) {
        try {
            List<AbstractManager> allManager = LTSDK.getInstance().getAllManagerByUserID(userID);
            for (AbstractManager manager : allManager) {
                manager.parseNotifyMessage(userID, fcmMessage);
            }
        } catch (LTSDKNoInitializationException e) {
            e.printStackTrace();
        }
    }

    public <T extends LTBaseMessageResponse> void parseIncomingPushWithMessage(String userID, T message) {
        try {
            // The typed message is turned back into JSON so that every manager gets the same
            // string form as a raw push.
            String json = DataObjectMapper.getInstance().writeValueAsString(message);
            this.parseIncomingPushWithNotify(userID, json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the registered IM manager for the user, or builds and registers one. It throws
     * LTNoPermissionException when the user entity is missing or is not allowed IM, and reflection
     * errors from registration pass through.
     */
    public <T extends AbstractManager> T getIMManager(String userID) throws ClassNotFoundException,
            LTNoPermissionException,
            NoSuchMethodException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException {
        T manager = getManager(ManagerCenter.ManagerType.IM, userID);
        if (manager == null) {
            // 1. get user entity
            UserEntity user = LTUserManager.getInstance().getUserEntity(userID);

            if (user == null) {
                throw new LTNoPermissionException("The user has no permission to access IM(No User)");
            }

            // 2. register im user
            AbstractManager abstractManager = registerIMUser(user);
            if (abstractManager != null) {
                manager = (T) abstractManager;
            }
        }
        return manager;
    }

    /**
     * Same lookup-or-create flow as getIMManager, but for the STUNE manager type, gated by the
     * user's storage permission.
     */
    public <T extends AbstractManager> T getStorageManager(String userID) throws ClassNotFoundException, LTNoPermissionException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        T manager = getManager(ManagerCenter.ManagerType.STUNE, userID);
        if (manager == null) {
            // 1. get user entity
            UserEntity user = LTUserManager.getInstance().getUserEntity(userID);

            if (user == null) {
                throw new LTNoPermissionException("The user has no permission to access IM(No User)");
            }

            // 2. register storage user
            AbstractManager abstractManager = registerStorageUser(user);
            if (abstractManager != null) {
                manager = (T) abstractManager;
            }
        }
        return manager;
    }

    // call center manager, created on first access
    private AbstractManager callCenterManager;

    /**
     * Checks call access on every call, even after the manager exists. The instance is built with
     * the no-argument public constructor and shared by all users, since it is not stored per user
     * in ManagerFactoryRegister.
     */
    public <T extends AbstractManager> T getCallCenterManager() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, LTNoPermissionException {
        if (!LTCredentialManager.getInstance().getCredentials().getCallAccess()) {
            throw new LTNoPermissionException("The user has no permission to access call");
        }

        if (callCenterManager == null) {
            String className = ManagerCenter.getInstance().getManagerPageName(ManagerCenter.ManagerType.CALL);
            Class<? extends AbstractManager> callCenterManagerClass = Class.forName(className).asSubclass(AbstractManager.class);

            Constructor constructor = callCenterManagerClass.getConstructor();
            callCenterManager = (AbstractManager) constructor.newInstance();

            // The first call center manager can also be the first manager built, so it may start
            // the network watcher.
            networkDetect();
        }

        return (T) callCenterManager;
    }

    /**
     * Creates any missing IM and storage managers for the user. Each failure is logged and
     * skipped, so the list holds 0 to 3 entries. Example: a user with IM rights, no storage rights
     * and no call access yields [IM manager].
     */
    public <T extends AbstractManager> List<T> getAllManagerByUserID(String userID) {
        List<T> allManager = new ArrayList<>();

        try {
            AbstractManager manager = getIMManager(userID);
            if (manager != null) {
                allManager.add((T) manager);
            }
        } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | LTNoPermissionException e) {
            LTLog.e(TAG, "getAllManagerByUserID im e=" + e.toString());
        }

        try {
            AbstractManager manager = getStorageManager(userID);
            if (manager != null) {
                allManager.add((T) manager);
            }
        } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | LTNoPermissionException e) {
            LTLog.e(TAG, "getAllManagerByUserID storage e=" + e.toString());
        }

        try {
            AbstractManager manager = getCallCenterManager();
            if (manager != null) {
                allManager.add((T) manager);
            }
        } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | LTNoPermissionException e) {
            LTLog.e(TAG, "getAllManagerByUserID call e=" + e.toString());
        }

        return allManager;
    }

    /**
     * Unlike getAllManagerByUserID, only already registered IM and storage managers are looked up
     * here. The shared call manager is still created when call access allows.
     */
    public <T extends AbstractManager> List<T> getAllOnlineManagerByUserID(String userID) {
        List<T> allManager = new ArrayList<>();

        try {
            AbstractManager manager = getManager(ManagerCenter.ManagerType.IM, userID);
            if (manager != null) {
                allManager.add((T) manager);
            }
        } catch (ClassNotFoundException e) {
            LTLog.e(TAG, "getAllOnlineManagerByUserID im e=" + e.toString());
        }

        try {
            AbstractManager manager = getManager(ManagerCenter.ManagerType.STUNE, userID);
            if (manager != null) {
                allManager.add((T) manager);
            }
        } catch (ClassNotFoundException e) {
            LTLog.e(TAG, "getAllOnlineManagerByUserID storage e=" + e.toString());
        }

        try {
            AbstractManager manager = getCallCenterManager();
            if (manager != null) {
                allManager.add((T) manager);
            }
        } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | LTNoPermissionException e) {
            LTLog.e(TAG, "getAllOnlineManagerByUserID call e=" + e.toString());
        }

        return allManager;
    }

    /**
     * For each known user ID, registered IM and storage managers are collected; the shared call
     * manager is then added once. Example: two users with IM only plus call access yields 3
     * entries. The result is never null.
     */
    public <T extends AbstractManager> List<T> getAllOnlineManager() {
        Set<String> allUserID = LTUserManager.getInstance().getAllUserID();

        List<T> allManager = new ArrayList<>();
        if (allUserID != null) {
            for (String userID : allUserID) {
                try {
                    AbstractManager manager = getManager(ManagerCenter.ManagerType.IM, userID);
                    if (manager != null) {
                        allManager.add((T) manager);
                    }
                } catch (ClassNotFoundException e) {
                    LTLog.e(TAG, "getAllOnlineManager im e=" + e.toString());
                }

                try {
                    AbstractManager manager = getManager(ManagerCenter.ManagerType.STUNE, userID);
                    if (manager != null) {
                        allManager.add((T) manager);
                    }
                } catch (ClassNotFoundException e) {
                    LTLog.e(TAG, "getAllOnlineManager stune e=" + e.toString());
                }
            }
        }

        try {
            AbstractManager manager = getCallCenterManager();
            if (manager != null) {
                allManager.add((T) manager);
            }
        } catch (ClassNotFoundException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | LTNoPermissionException e) {
            LTLog.e(TAG, "getAllOnlineManager call e=" + e.toString());
        }

        return allManager;
    }

    /**
     * The permission check runs before any reflection, so a user without IM rights never gets a
     * manager built.
     */
    private AbstractManager registerIMUser(UserEntity user) throws ClassNotFoundException,
            LTNoPermissionException,
            InvocationTargetException,
            NoSuchMethodException,
            InstantiationException,
            IllegalAccessException {
        if (!user.canUseIM()) {
            throw new LTNoPermissionException("The user has no permission to access IM");
        }

        return registerManagerUser(ManagerCenter.ManagerType.IM, user);
    }

    /**
     * Same as registerIMUser, but gated by canUseStune and built for the STUNE type.
     */
    private AbstractManager registerStorageUser(UserEntity user) throws ClassNotFoundException, LTNoPermissionException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        if (!user.canUseStune()) {
            throw new LTNoPermissionException("The user has no permission to access storage");
        }

        return registerManagerUser(ManagerCenter.ManagerType.STUNE, user);
    }

    /**
     * The manager class must have a public (Context, UserEntity) constructor, because
     * getConstructor finds only public ones. The new instance is stored under its class and the
     * user ID, and the network watcher starts on the first registration.
     */
    private AbstractManager registerManagerUser(ManagerCenter.ManagerType type, UserEntity user) throws ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InvocationTargetException,
            InstantiationException {

        String className = ManagerCenter.getInstance().getManagerPageName(type);

        Class<? extends AbstractManager> managerClass = Class.forName(className).asSubclass(AbstractManager.class);
        Class[] params = new Class[2];
        params[0] = Context.class;
        params[1] = UserEntity.class;
        Constructor constructor = managerClass.getConstructor(params);
        Object[] paramObjs = new Object[2];
        paramObjs[0] = context;
        paramObjs[1] = user;
        AbstractManager manager = (AbstractManager) constructor.newInstance(paramObjs);

        ManagerFactoryRegister.getInstance().setManager(managerClass, user.getUserID(), manager);

        networkDetect();
        return manager;
    }

    /**
     * Resolves the class name on every call, so a name that will not load raises
     * ClassNotFoundException. Callers treat a null result as no manager registered yet for that
     * user.
     */
    private <T extends AbstractManager> T getManager(ManagerCenter.ManagerType type, String userID) throws ClassNotFoundException {
        String className = ManagerCenter.getInstance().getManagerPageName(type);
        Class<? extends AbstractManager> managerClass = Class.forName(className).asSubclass(AbstractManager.class);

        return ManagerFactoryRegister.getInstance().getManager(managerClass, userID);
    }

    public boolean isForeground() {
        return isForeground;
    }

    /**
     * Stored only through setBackgroundKeepAlive; the shown code reads it in AppEnterBackground
     * and here.
     */
    public boolean isBackgroundKeepAlive() {
        return isBackgroundKeepAlive;
    }

    public void setBackgroundKeepAlive(boolean isBackgroundKeepAlive) {
        this.isBackgroundKeepAlive = isBackgroundKeepAlive;
    }
}
