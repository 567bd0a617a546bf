/*
 * Manages one user's XMPP connection over TCP with the Smack library and RxJava: it builds a TLS
 * connection configuration, opens the connection and logs in, retries failed logins, and sends
 * stanzas while waiting for the reply that carries the same stanza id. init builds the cached
 * configuration and a new connection; startConnection wraps connect and login in an Observable;
 * connect adds retries and callbacks on top of it. The send methods use the authenticated
 * connection directly, or first run startConnection when it is not logged in. The class also
 * receives Smack's ping, reconnection and connection events, forwarding connection events to the
 * app listener and sending an available presence after each login.
 */
package com.syvatix.sdk.im.connection;

import android.content.Context;
import android.os.Build;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.dns.DomainSrvRecordManager;
import com.syvatix.sdk.dns.ServerHostData;
import com.syvatix.sdk.im.LTIMManager;
import com.syvatix.sdk.im.packet.PacketTransIDReceiverFilter;
import com.syvatix.sdk.im.packet.QueryPacketResponseProvider;
import com.syvatix.sdk.im.packet.StreamingResponsePacket;
import com.syvatix.sdk.im.users.LTIMUser;
import com.syvatix.sdk.listener.LTCallbackListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.setting.LTSocketFactory;
import com.syvatix.sdk.utils.AppInfo;
import com.syvatix.sdk.utils.LTLog;
import com.syvatix.sdk.utils.NetWorkUtil;
import com.syvatix.sdk.utils.ScheduleWorker;
import com.syvatix.sdk.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import lombok.Getter;
import lombok.NonNull;
import lombok.SneakyThrows;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackFuture;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.provided.SASLPlainMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.ping.android.ServerPingWithAlarmManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * A single instance keeps the configuration, the live connection, the ping-failure flag and the
 * background reconnection delay state in its fields, and every public send and connect path reads
 * and replaces them. The connection and configuration fields are volatile because scheduler
 * threads and Smack callback threads read and write them.
 */
public class ConnectionManager implements PingFailedListener, ReconnectionListener, ConnectionListener {
    private static final String TAG = "ConnectionManager";
    /**
     * Used when a caller passes a negative timeout; callers pass seconds, and the code multiplies
     * by 1000 for the Smack reply timeout and the polling deadline.
     */
    private static final int PACKET_REPLY_TIMEOUT_IN_SECONDS = 10;
    /**
     * Passed to PingManager.setPingInterval, which counts in seconds, so the server is pinged once
     * a minute while the connection is idle.
     */
    private static final int PING_INTERVAL = 60;            //60second
    private static final int FOREGROUND_RECONNECTION_ATTEMPT_SECONDS = 1;   //1s
    private static final int BACKGROUND_RECONNECTION_ATTEMPT_SECONDS = 5;   //5
    /**
     * Seeds the background delay sequence in delayTime; this value and
     * BACKGROUND_RECONNECTION_ATTEMPT_SECONDS are the first two terms of a Fibonacci-style growth.
     */
    private static final int BACKGROUND_RECONNECTION_ATTEMPT_SECONDS_BASE = 3;  //3
    /**
     * setReconnectManager turns automatic reconnection off once the computed delay reaches this
     * value, so only delays of 1, 5 and 8 seconds keep it on.
     */
    private static final int BACKGROUND_RECONNECTION_ATTEMPT_SECONDS_MAX = 10;  //10s
    /**
     * Number of startConnection attempts connect allows before it reports an error;
     * startConnection sets the live counter to 0 on authentication errors to stop the retries.
     */
    private static final int DEFAULT_RETRY_CONNECT_COUNT = 3;               //重試次數
    /**
     * Cached by initXmppTcpConnectionConfiguration and reused until renewal is forced;
     * startConnection sets it to null after a connect or login error so the next attempt rebuilds
     * it and looks up the host again.
     */
    private volatile XMPPTCPConnectionConfiguration connectionConfiguration;
    @Getter
    private volatile XMPPTCPConnection connection = null;
    /**
     * Set by pingFailed, by pingMyServer and by failed connection attempts; startConnection treats
     * an authenticated connection with this flag set as stale, disconnects it and logs in again.
     */
    private volatile boolean isPingFailed;
    private Context context;
    @Getter
    private String brandID;
    @Getter
    private String domain;
    @Getter
    private String userID;
    @Getter
    private String src;
    /**
     * Taken from the user's uuid at construction and replaced by connect or updateUserPassword;
     * the configuration only picks up a new value when it is rebuilt, since setUsernameAndPassword
     * copies it at build time.
     */
    private String userPassword;
    @Getter
    private String userResource;
    private LTConnectionListener connectionListener;
    private PingManager pingManager;
    private ReconnectionManager reconnectionManager;
    private LTIMManager imManager;
    /**
     * Upper bound for the retryUntil counter in connect; 0 means stop after the first failure, and
     * connect resets it to the default before each new run.
     */
    private int retryConnectCount;

    //當APP處於Background自動重連持續增加時間
    private int nowDelay = BACKGROUND_RECONNECTION_ATTEMPT_SECONDS;
    /**
     * Holds the previous term of the background delay sequence; 0 means no background delay has
     * been handed out since the last reset.
     */
    private int oldDelay = 0;
    /**
     * Public CompositeDisposable that the send paths dispose when a reconnect-then-send finishes;
     * once disposed it stays disposed, so anything added to it later is disposed immediately.
     */
    @Getter
    public CompositeDisposable connectionTimer;

    /**
     * The host that was last resolved; it is handed back to the domain host lookup on the next
     * rebuild, so the lookup knows which host is currently in use.
     */
    private ServerHostData currentHostData;

    /**
     * Only copies the user's identity into fields; no configuration or connection exists until
     * init or startConnection runs, so userResource stays null until then.
     */
    public ConnectionManager(@NonNull Context context, @NonNull LTIMUser imUser, LTConnectionListener connectionListener, LTIMManager imManager) {
        this.context = context;
        this.brandID = imUser.getBrandID();
        this.userID = imUser.getUserID();
        this.src = imUser.getAccountSrc();
        this.domain = imUser.getDomain();
        this.userPassword = imUser.getUuid();
        this.connectionListener = connectionListener;
        this.retryConnectCount = DEFAULT_RETRY_CONNECT_COUNT;
        this.imManager = imManager;
        connectionTimer = new CompositeDisposable();
    }

    /**
     * Treats a connection as usable only when it exists, has a configuration, and that
     * configuration carries a non-empty resource and username; init uses this to decide whether it
     * can skip rebuilding.
     */
    private boolean checkConnnectionReady() {
        if (connection == null) {
            return false;
        }

        ConnectionConfiguration tempConfig = connection.getConfiguration();
        if (tempConfig == null) {
            return false;
        }

        //確認connection config
        boolean isResourceReady = tempConfig.getResource() != null && tempConfig.getResource().length() != 0;
        // A null or empty value on either check makes the connection count as not ready, which
        // forces init to build a new one.
        boolean isUsernameReady = tempConfig.getUsername() != null && tempConfig.getUsername().length() != 0;

        return isResourceReady && isUsernameReady;
    }

    /**
     * Always creates a fresh XMPPTCPConnection from the current configuration and overwrites the
     * field, so the configuration must be built before this runs.
     */
    private void initConnection() {
        connection = new XMPPTCPConnection(connectionConfiguration);
        // 10000 ms matches PACKET_REPLY_TIMEOUT_IN_SECONDS; the send methods later overwrite this
        // per request with the caller's timeout.
        connection.setReplyTimeout(10000);
        connection.addConnectionListener(this);
        // Stream management and resumption are both off, and the static call also turns off the
        // default for connections created later, so every reconnect starts a new session.
        connection.setUseStreamManagement(false);
        connection.setUseStreamManagementResumption(false);
        XMPPTCPConnection.setUseStreamManagementDefault(false);
        connection.setPreferredResumptionTime(3);
        // Registers the Android AlarmManager-based keepalive and enables it for this connection,
        // so server pings continue while the app is in the background.
        ServerPingWithAlarmManager.onCreate(context);
        ServerPingWithAlarmManager.getInstanceFor(connection).setEnabled(true);

        // The roster rejects every subscription request and is not fetched at login, so login does
        // not wait for a roster download.
        Roster roster = Roster.getInstanceFor(connection);
        roster.setSubscriptionMode(Roster.SubscriptionMode.reject_all);
        roster.setRosterLoadedAtLogin(false);
    }

    /**
     * Called after each successful authentication because PingManager and ReconnectionManager are
     * per-connection instances, and a connection newly created by init has none configured.
     */
    private void setPingAndReconnectManager() {
        if (connection == null) {
            return;
        }

        //重新連接時,重設PingManager,Listener
        pingManager = PingManager.getInstanceFor(connection);
        pingManager.registerPingFailedListener(this);
        pingManager.setPingInterval(PING_INTERVAL);

        setReconnectManager();
    }


    /**
     * Recomputes the reconnection delay on every call, so calling it also advances the background
     * delay sequence; with delays 5, 8, 13 in the background, the third call turns automatic
     * reconnection off and removes this listener.
     */
    private void setReconnectManager() {
        if (connection == null) {
            return;
        }

        //重新連接時,重設ReconnectioManager,Listener
        reconnectionManager = ReconnectionManager.getInstanceFor(connection);
        // In the foreground the delay is 1 second and the delay sequence is reset; in the
        // background it grows with each call.
        int delay = delayTime();
        if (delay < BACKGROUND_RECONNECTION_ATTEMPT_SECONDS_MAX) {
            reconnectionManager.enableAutomaticReconnection();
            reconnectionManager.addReconnectionListener(this);
            reconnectionManager.setFixedDelay(delay);
        } else {
            reconnectionManager.disableAutomaticReconnection();
            reconnectionManager.removeReconnectionListener(this);
        }
    }

    /**
     * Returns the cached configuration unless none exists or isBlockNameResolve is true; otherwise
     * it registers the SASL settings, resolves the host, builds a new resource string and TLS
     * settings, and returns the new configuration, or null on an IOException.
     */
    private XMPPTCPConnectionConfiguration initXmppTcpConnectionConfiguration(boolean isBlockNameResolve) throws XmppStringprepException {
        String randomDigits = "";
        StringBuilder builder = new StringBuilder();
        LTLog.i(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" connectionConfiguration =").append(connectionConfiguration).append(" renew:").append(isBlockNameResolve).toString());
        // The flag forces a rebuild, which also means a new host lookup and a new random resource
        // suffix.
        if (connectionConfiguration != null && !isBlockNameResolve) {
            //直接回傳connectionConfiguration
            return connectionConfiguration;
        }
        try {
            // SASL settings are static in Smack, so they affect every connection in the process;
            // only PLAIN stays allowed, and the user id and password from the fields are used as
            // its credentials.
            SASLAuthentication.registerSASLMechanism(new SASLPlainMechanism());

            SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
            SASLAuthentication.blacklistSASLMechanism("X-OAUTH2");

            //設定SASL 驗證方式 PLAIN
            SASLAuthentication.unBlacklistSASLMechanism("PLAIN");

            XMPPTCPConnectionConfiguration.Builder tCPConfigBuilder = XMPPTCPConnectionConfiguration.builder();

            tCPConfigBuilder.setXmppDomain(domain);
            //resource加上隨機數字
            int random = new SecureRandom().nextInt(10000000);
            // nextInt(10000000) gives 0 to 9999999 and %08d pads to eight digits, so 42 becomes
            // "00000042"; the random suffix gives each login its own resource.
            randomDigits = String.format(Locale.getDefault(), "%08d", random);
            //取得網域主機
            ServerHostData serverHostData = DomainSrvRecordManager.getInstance().getDomainHost(domain, currentHostData);
            // The result is stored even when null, so the next lookup receives null as the
            // previous host.
            this.currentHostData = serverHostData;
            // With no host data, host and port are left unset on the builder and only the XMPP
            // domain is configured.
            if (serverHostData != null) {
                tCPConfigBuilder.setHost(serverHostData.hostName);
                tCPConfigBuilder.setPort(serverHostData.port);
            }

            String OSType = "_Android";
            String AppVersion = AppInfo.getAppVersion(context);
            String BuildNo = "_5.3.2.10_";
            // Resource layout is brandID, "_", app version, "_Android", OS release, the fixed
            // build segment, then the eight random digits; with brandID "B", version "1.0" and
            // release "13" it starts "B_1.0_Android13_".
            userResource = brandID + "_" + AppVersion + OSType + Build.VERSION.RELEASE + BuildNo + randomDigits;

            LTLog.i(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" userResource =").append(userResource).toString());

            tCPConfigBuilder.setResourceString(userResource);
            // TLS is mandatory, so a server that does not offer it fails the connect instead of
            // falling back to plain text.
            tCPConfigBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            tCPConfigBuilder.setCompressionEnabled(true);
            // No initial presence is sent at login; authenticated sends an available presence with
            // priority 50 explicitly.
            tCPConfigBuilder.setSendPresence(false);
            tCPConfigBuilder.setUsernameAndPassword(userID, userPassword);
            LTSocketFactory ltSocketFactory = new LTSocketFactory(domain);
            // The SSLContext and trust manager both come from the same per-domain socket factory,
            // so certificate checks follow that factory's trust manager.
            SSLContext sc = ltSocketFactory.getSSLContext();

            try {
                // Only TLSv1.2 is enabled on the connection; if setting the protocols throws
                // IllegalStateException, it is logged and the build goes on with whatever was set
                // before the exception.
                tCPConfigBuilder.setEnabledSSLProtocols(new String[]{"TLSv1.2"});
                sc.getDefaultSSLParameters().setProtocols(new String[]{"TLSv1.2"});
            } catch (IllegalStateException e) {
                builder = new StringBuilder();
                LTLog.e(TAG, builder.append(imManager.getIMUserID()).append(" initConfiguration e : ").append(e.toString()).toString());
            }

            // The factory lambda returns the same SSLContext instance every time Smack asks for
            // one.
            tCPConfigBuilder.setSslContextFactory(() -> {
                return sc;
            });
            tCPConfigBuilder.setCustomX509TrustManager(ltSocketFactory.getLTX509TrustManager());
            tCPConfigBuilder.setEnabledSSLCiphers(XMPPCertPins.SSL_IDEAL_CIPHER_SUITES_API_20);
            // Strict hostname checking requires the certificate name to match the host, on top of
            // the custom trust manager and the fixed cipher list.
            tCPConfigBuilder.setHostnameVerifier(new StrictHostnameVerifier());
            XMPPTCPConnectionConfiguration config = tCPConfigBuilder.build();
            // Registers the parser for IQ elements named "result" in the custom namespace;
            // ProviderManager is global, so every rebuild registers it again for all connections.
            ProviderManager.addIQProvider("result", "juiker:im", new QueryPacketResponseProvider());
            return config;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when the address resolves and InetAddress.isReachable answers within 5000
     * ms; resolution failures, I/O errors and timeouts all return false.
     */
    private boolean pingServer(String server) {
        try {
            InetAddress inetAddr = InetAddress.getByName(server);
            try {
                if (inetAddr.isReachable(5000)) {
                    LTLog.d(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" pingServer Responde OK: ").append(server).toString());
                    return true;
                } else {
                    LTLog.d(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" pingServer Responde Fail: ").append(server).toString());
                    return false;
                }
            } catch (IOException e) {
                LTLog.d(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" pingServer Responde Fail: ").append(server).append(", ").append(e.toString()).toString());
                return false;
            }
        } catch (UnknownHostException e) {
            LTLog.d(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" pingServer Responde getByName Fail: ").append(server).append(", ").append(e.toString()).toString());
        }
        return false;
    }

    //Modify ReConnection delay
    @SneakyThrows
    private int delayTime() {
        // Foreground always yields 1 second and clears the sequence. In the background the first
        // call returns 5 and sets oldDelay to 3; the next returns 8 (5+3) and the one after that
        // 13 (8+5).
        if (LTSDK.getInstance().isForeground()) {
            //非background就以一秒為一個重連單位
            resetDelayTime();
            return FOREGROUND_RECONNECTION_ATTEMPT_SECONDS;
        } else {
            // oldDelay of 0 marks the start of a background sequence, after construction or after
            // a foreground reset.
            if (oldDelay == 0) {
                oldDelay = BACKGROUND_RECONNECTION_ATTEMPT_SECONDS_BASE;
                return BACKGROUND_RECONNECTION_ATTEMPT_SECONDS;
            } else {
                // Shifts the pair forward: the new delay is the sum of the last two values, and
                // the old current value becomes the previous one.
                int tempDelay = oldDelay;
                oldDelay = nowDelay;
                nowDelay = nowDelay + tempDelay;
                return nowDelay;
            }
        }
    }

    /**
     * Only delayTime calls this, and only in the foreground, so the background delay keeps growing
     * until the app returns to the foreground.
     */
    private void resetDelayTime() {
        //reset delay time回到初始化
        nowDelay = BACKGROUND_RECONNECTION_ATTEMPT_SECONDS;
        oldDelay = 0;
    }

    /**
     * Returns false when credentials are missing or the configuration cannot be built. It returns
     * true when it built a connection, or when no renewal was asked for and the existing ready
     * connection is connected or authenticated. The connection it builds is not connected yet.
     */
    public boolean init(boolean isBlockNameResolve) {
        LTLog.d(TAG, imManager.getIMUserID() + " init ConnectionManager for userID: " + userID + " renew:" + isBlockNameResolve + " ConnectionManager:" + this);
        // An empty password is accepted here; only a null password or an empty or null user id
        // stops initialisation.
        if (userID == null || userID.length() == 0 || userPassword == null) {
            return false;
        }


        // This is the only path that keeps the existing connection; every other successful path
        // replaces the field with a new connection.
        if (!isBlockNameResolve && checkConnnectionReady() && connection != null && (connection.isConnected() || connection.isAuthenticated())) {
            //不需要重畫ConnectionConfig與Connection並且目前已經是Connected or Authened
            return true;
        }

        try {
            // With isBlockNameResolve false this reuses the cached configuration when present, so
            // only a new connection object is created.
            connectionConfiguration = initXmppTcpConnectionConfiguration(isBlockNameResolve);
            LTLog.i(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" init connectionConfiguration:").append(connectionConfiguration).toString());
            if (connectionConfiguration == null) {
                return false;
            }
            // Any exception thrown while the connection is created is caught by the handlers below
            // and reported as false.
            initConnection();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
            StringBuilder builder = new StringBuilder();
            LTLog.e(TAG, builder.append(imManager.getIMUserID()).append(" XmppStringprepException : ").append(e.toString()).toString());
            return false;
        } catch (NullPointerException e) {
            StringBuilder builder = new StringBuilder();
            LTLog.e(TAG, builder.append(imManager.getIMUserID()).append(" NullPointerException : ").append(e.toString()).toString());
            return false;
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder();
            LTLog.e(TAG, builder.append(imManager.getIMUserID()).append(" Exception : ").append(e.toString()).toString());
            return false;
        }

        return true;
    }

    /**
     * The check before Observable.create runs at call time, not at subscription. An authenticated
     * connection without a ping failure gives an immediate OK; with a ping failure it is
     * disconnected first. The created Observable runs init, connect and login on each
     * subscription, so connect's retries repeat only that part.
     */
    public Observable<LTErrorInfo> startConnection(Object xmppCallback) {
        StringBuilder builder = new StringBuilder();
        String callerInfo = builder.append(imManager.getIMUserID()).append(" startConnection connection=").append(connection).append(" isPingFailed=").append(isPingFailed).append(" canConnect=").append(imManager.getCanConnect()).toString();
        // Authenticated with no reported ping failure counts as healthy; nothing is sent to check
        // it.
        if (connection != null && connection.isAuthenticated()) {
            if (isPingFailed == false) {
                LTLog.i(TAG, new StringBuilder().append(callerInfo).append(", ErrorCode.OK").toString());
                return Observable.just(new LTErrorInfo(LTErrorInfo.ErrorCode.OK, ""));
            }

            // Disconnecting here leaves the connection not authenticated, so the subscription
            // below logs in again on the same connection object.
            LTLog.i(TAG, new StringBuilder().append(callerInfo).append(", disconnect").toString());
            connection.disconnect();
        }

        LTLog.i(TAG, callerInfo);

        // The work is blocking Smack I/O and runs on whatever scheduler subscribes; connect,
        // sendStanza and the observer sends all subscribe on the per-user single scheduler.
        return Observable.create(emitter -> {
            LTErrorInfo errorInfo = null;
            // Missing credentials only record an error and zero the retry count; the steps below
            // still run and may overwrite errorInfo, and the last value set is the one emitted.
            if (userID == null || userID.length() == 0 || userPassword == null) {
                retryConnectCount = 0;
                errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "userID/userPassword is null or empty");
            }

            try {
                // A null configuration means nothing was built yet or the previous attempt failed;
                // a still-connected connection is closed before init replaces it.
                if (connectionConfiguration == null) {
                    if (connection != null && connection.isConnected()) {
                        connection.disconnect();
                    }
                    //configuration尚未init好
                    boolean bInit = init(false);
                    if (bInit == false) {
                        errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "ConnectionManager init error");
                    }
                }
                // Reached when init(false) did not create a connection; init(true) forces a new
                // configuration and host lookup.
                if (connection == null) {
                    //沒有setupconnection
                    LTLog.i(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", initConnection").toString());
                    init(true);
                }

                // connect() returns the same connection, and login() then uses the username and
                // password baked into its configuration.
                if (connection == null) {
                    errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "connection is null");
                } else if (!connection.isAuthenticated()) {
                    LTLog.i(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", login and connect").toString());
                    connection.connect().login();
                } else {
                    LTLog.i(TAG, new StringBuilder().append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", login and connect, isAuthenticated").toString());
                }
                // Reached whenever no exception was thrown, including the path where the
                // connection was null and only an error was recorded.
                isPingFailed = false;
            } catch (SmackException.AlreadyLoggedInException e) {
                StringBuilder builder1 = new StringBuilder();
                LTLog.e(TAG, builder1.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(login): ").append(e.toString()).toString());
            } catch (IOException | SmackException | XMPPException e) {
                // Converts the Smack or I/O error into an LTErrorInfo; the checks below may
                // replace it with a more specific error.
                LTErrorInfo imExcetion = LTErrorInfo.getIMException(e);

                boolean bSASL = e instanceof SASLErrorException;
                boolean bAlreadyConnected = e instanceof SmackException.AlreadyConnectedException;
                bAlreadyConnected = bAlreadyConnected && connection != null && !connection.isAuthenticated();
                // A SASL failure, or "already connected" while not authenticated, is reported as a
                // security error with sub-code 1, and retries stop because credentials will not
                // change between attempts.
                if (bSASL | bAlreadyConnected) {
                    String errMessage = imExcetion.getErrorMessage();
                    if (bAlreadyConnected) {
                        errMessage = "SASLError using PLAIN: not-authorized";
                    }
                    retryConnectCount = 0;
                    imExcetion = new LTErrorInfo(LTErrorInfo.ErrorCode.SECURITY_ERROR, 1, errMessage);
                }
                // No-response and connection errors become a timeout error when the connection is
                // not authenticated or the message mentions UnknownHostException; the message
                // includes whether the device reports internet access.
                boolean bNoReponse = e instanceof SmackException.NoResponseException | e instanceof SmackException.ConnectionException;
                if (bNoReponse && (connection != null && !connection.isAuthenticated() || e.getMessage().contains("UnknownHostException"))) {
                    String err = new StringBuilder().append("userID: ").append(userID).append(", The following addresses failed(Network haveInternet ").append(NetWorkUtil.haveInternet()).append(" )").toString();
                    imExcetion = LTErrorInfo.getIMException(new TimeoutException(err));
                }
                errorInfo = imExcetion;
                // Setting the flag and clearing the configuration makes the next attempt, or the
                // next startConnection call, rebuild the configuration and resolve the host again.
                isPingFailed = true;
                connectionConfiguration = null;
            } catch (Exception e) {
                StringBuilder builder1 = new StringBuilder();
                LTLog.e(TAG, builder1.append(imManager.getIMUserID()).append(" startConnection exception ").append(e.toString()).toString());
                throw e;
            }

            // Errors go out as onError with the LTErrorInfo itself as the Throwable; success emits
            // a single OK followed by completion.
            if (errorInfo != null) {
                emitter.onError(errorInfo);
            } else {
                emitter.onNext(new LTErrorInfo(LTErrorInfo.ErrorCode.OK, ""));
                emitter.onComplete();
            }
        });
    }

    /**
     * Performs a blocking ping through the PingManager set up at authentication and records the
     * outcome in isPingFailed. Callers in this class ignore the return value and rely on the flag,
     * which startConnection checks next time.
     */
    public boolean pingMyServer() {
        try {
            isPingFailed = !pingManager.pingMyServer();
            return isPingFailed;
        } catch (SmackException.NotConnectedException e) {
            StringBuilder builder = new StringBuilder();
            LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", pingMyServer: ").append(e.toString()).toString());
        } catch (InterruptedException e) {
            StringBuilder builder = new StringBuilder();
            LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", pingMyServer: ").append(e.toString()).toString());
        }

        // Not being connected or being interrupted also marks the ping as failed, so the next
        // startConnection rebuilds the session.
        isPingFailed = true;
        return false;
    }

    /**
     * Stores the password, then runs startConnection on the per-user single scheduler with retries
     * and reports the outcome once on the custom scheduler. The callback receives true on success
     * or the error on final failure, and a final failure also reports connectionClosed to the
     * listener.
     */
    public void connect(@NonNull String finalPassword, LTCallbackResultListener<Boolean> callback) {
        // A previous authentication error left the counter at 0; each new connect call starts
        // again with 3 attempts.
        if (retryConnectCount == 0) {
            retryConnectCount = DEFAULT_RETRY_CONNECT_COUNT;
        }

        StringBuilder builder = new StringBuilder();
        LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(connect): start retryTotal : ").append(retryConnectCount).toString());

        // The new password only affects login after the configuration is rebuilt, which happens
        // when it is missing or renewal is forced.
        userPassword = finalPassword;

        // One counter per connect call, shared by every retry of this chain.
        AtomicInteger count = new AtomicInteger();

        // startConnection only emits OK through onNext, and flatMap turns any non-OK value into an
        // error, so every failure reaches retryUntil.
        startConnection(callback).subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(imManager.getIMUserIDString()))
                .flatMap(resp -> {
                    if (resp.getErrorCode() == LTErrorInfo.ErrorCode.OK) {
                        return Observable.just(ConnectionStatusType.ONLINE);
                    } else {
                        return Observable.error(resp);
                    }
                })
                .retryUntil(() -> {
                    StringBuilder builder1 = new StringBuilder();
                    LTLog.i(TAG, builder1.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", count: ").append(count).toString());
                    boolean isRetry = false;
                    count.incrementAndGet();
                    // retryConnectCount is read on every failure, so a security error that zeroes
                    // it during an attempt ends the retries at that failure.
                    if (count.get() >= retryConnectCount) {
                        count.set(0);
                        isRetry = true;
                    }

                    return isRetry;
                })
                .observeOn(ScheduleWorker.getInstance().getCustomScheduler())
                .subscribe(new Observer<ConnectionStatusType>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ConnectionStatusType value) {
                        StringBuilder builder = new StringBuilder();
                        LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(connect): ").append(value.toString()).toString());

                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    // Receives the last attempt's error; LTErrorInfo values pass through
                    // unchanged, and any other Throwable is converted first.
                    @Override
                    public void onError(Throwable e) {
                        StringBuilder builder = new StringBuilder();
                        LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(connect): error, ").append(e.toString()).append(" count=").append(count).toString());

                        if (callback != null) {
                            if (e instanceof LTErrorInfo) {
                                callback.onError((LTErrorInfo) e);
                            } else {
                                callback.onError(LTErrorInfo.getIMException(e));
                            }
                        }

                        // Reports closure to the app listener without touching the connection
                        // itself.
                        connectionClosed();
                    }

                    @Override
                    public void onComplete() {
                        StringBuilder builder = new StringBuilder();
                        LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(connect): completed").toString());
                    }

                });
    }

    /**
     * Only stores the password; a configuration that was already built keeps the credentials it
     * had.
     */
    public void updateUserPassword(String password) {
        this.userPassword = password;
    }

    /**
     * After this the field is null, so the send methods report NOT_INITIALIZED and startConnection
     * builds a new connection through init(true).
     */
    public void disconnect() {
        if (connection == null) {
            return;
        }

        connection.disconnect();
        connection = null;
    }

    /**
     * Queues the presence on a worker of the per-user single scheduler, so the call returns
     * immediately and the send blocks that worker for up to 2000 ms. Nothing is sent unless the
     * connection is connected; authentication is not checked.
     */
    public void sendPresence(Presence.Type type) {
        Scheduler.Worker worker = ScheduleWorker.getInstance().getSingleScheduler(imManager.getIMUserIDString()).createWorker();
        worker.schedule(() -> {
            String tag = "sendPresence: ";
            try {
                // Every failure inside the task, including failures to build the JIDs, is caught
                // and logged, so nothing is passed back to the caller.
                if (connection != null && connection.isConnected()) {
                    Presence presence = new Presence(type);
                    presence.setStanzaId(Utils.createTransId());
                    presence.setDeviceID(AppInfo.getUniqueKey());

                    //The priority can be set between -128 and 127, the higher the value, the higher the priority. Default is 0.
                    presence.setPriority(50);
                    // From is the full JID with this session's resource, and To is the user's own
                    // bare JID at the same domain.
                    presence.setFrom(JidCreate.entityFullFrom(userID, domain, userResource));
                    presence.setTo(JidCreate.entityBareFrom(userID + "@" + domain));
                    // The reply filter is built from the presence's own stanza id, which is a new
                    // transaction id for each call.
                    PacketTransIDReceiverFilter transIDFilter = new PacketTransIDReceiverFilter(presence.getStanzaId());
                    LTLog.d(TAG, tag + presence.getStanzaId() + " " + presence.getType() + " " + presence.getDeviceID());
                    // Presence failures are silently cancelled inside sendAsync, and no callback
                    // is given.
                    sendAsync(presence, transIDFilter, 2000, null);
                }
            } catch (Exception ex) {
                LTLog.e(TAG, tag + type + " " + ex);
            }
        });
    }

    /**
     * Sends any stanza and passes the reply, or a mapped error, to the callback. A negative
     * timeout becomes 10 seconds. Without a connection it reports NOT_INITIALIZED; on an
     * unauthenticated connection it first runs startConnection and sends only after an OK. The
     * send blocks the calling or scheduler thread until the reply arrives or the timeout passes.
     */
    public void sendStanza(Stanza stanza, long timeoutInSeconds, LTCallbackResultListener<Stanza> callback) {
        if (stanza == null) {
            if (callback != null) {
                callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.PARAM_DATA_ERROR, "Input Stanza Data can not be null"));
            }

            return;
        }

        // Zero is kept as is; only negative values get the default.
        if (timeoutInSeconds < 0) {
            timeoutInSeconds = PACKET_REPLY_TIMEOUT_IN_SECONDS;
        }

        if (connection == null) {
            if (callback != null) {
                callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "no connection"));
            }

            return;
        }


        // Only authentication is checked on this path; a connection that has dropped but still
        // reports authenticated fails inside sendAsync.
        if (connection.isAuthenticated()) {
            // The reply timeout is a setting of the whole connection, so it also applies to later
            // requests until another send changes it; 5 seconds becomes 5000 ms.
            connection.setReplyTimeout(timeoutInSeconds * 1000);
            PacketTransIDReceiverFilter transIDFilter = new PacketTransIDReceiverFilter(stanza.getStanzaId());
            sendAsync(stanza, transIDFilter, timeoutInSeconds * 1000, callback);
        } else {
            // A copy is needed because the anonymous observer cannot capture the reassigned
            // parameter.
            final long finalTimeoutInSeconds = timeoutInSeconds;
            startConnection(callback)
                    .subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(imManager.getIMUserIDString()))
                    .subscribe(new Observer<LTErrorInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LTErrorInfo response) {
                            StringBuilder builder = new StringBuilder();
                            LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(connect): ").append(response.toString()).toString());

                            // startConnection only delivers OK through onNext, so in practice this
                            // sends on the connection the field refers to after the reconnect.
                            if (callback != null && response.getErrorCode() != LTErrorInfo.ErrorCode.OK) {
                                callback.onError(response);
                            } else {
                                connection.setReplyTimeout(finalTimeoutInSeconds * 1000);
                                PacketTransIDReceiverFilter transIDFilter = new PacketTransIDReceiverFilter(stanza.getStanzaId());
                                sendAsync(stanza, transIDFilter, finalTimeoutInSeconds * 1000, callback);
                            }
                        }

                        // Disposing connectionTimer is permanent for the whole manager; later
                        // checks see it disposed and skip the call.
                        @Override
                        public void onError(Throwable e) {
                            // The same dispose-if-needed step runs on both completion and error,
                            // so the disposable is always gone after one reconnect-then-send
                            // finishes.
                            if (!connectionTimer.isDisposed()) {
                                connectionTimer.dispose();
                            }

                            if (callback != null) {
                                callback.onError(LTErrorInfo.getIMException(e));
                            }

                            connectionClosed();
                        }

                        @Override
                        public void onComplete() {
                            if (!connectionTimer.isDisposed()) {
                                connectionTimer.dispose();
                            }
                        }

                    });
        }
    }

    //handle streaming response for observer
    public void sendStanzaForObserver(Stanza stanza, StreamingResponsePacket streamingResponsePacket, long timeoutInSeconds, LTCallbackListener callback) {
        // Sends an IQ and waits for its reply, reporting only failures: a successful reply is read
        // and discarded and the callback hears nothing. The stanza must be an IQ because of the
        // cast below. The streaming packet argument is not used in this method.
        if (stanza == null) {
            if (callback != null) {
                callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.PARAM_DATA_ERROR, "Input Stanza Data can not be null"));
            }

            return;
        }

        if (connection == null) {
            if (callback != null) {
                callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "connection is null"));
            }

            return;
        }


        // Unlike sendStanza, this checks the connection before normalising the timeout, and never
        // changes the connection's reply timeout.
        if (timeoutInSeconds < 0) {
            timeoutInSeconds = PACKET_REPLY_TIMEOUT_IN_SECONDS;
        }


        StanzaFilter packetTransIDReceiverFilter;
        // The connected-and-authenticated fast path sends directly; otherwise the send waits until
        // startConnection succeeds.
        if (connection.isConnected() && connection.isAuthenticated()) {

            if (connection == null) {
                if (callback != null) {
                    callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "connection is null"));
                }

                return;
            }

            // The field is read again here because another thread may replace or clear it between
            // checks.
            if (connection.isConnected() == false || connection.isAuthenticated() == false) {
                if (callback != null) {
                    callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_ONLINE, "userID: " + getUserID() + "is not connected on IM Server"));
                }
                return;
            }

            SmackFuture future = null;
            packetTransIDReceiverFilter = new PacketTransIDReceiverFilter(stanza.getStanzaId());
            // Smack's own timeout and the polling deadline below both use the same millisecond
            // value, for example 10 s gives 10000 ms.
            future = connection.sendAsync((IQ) stanza, packetTransIDReceiverFilter, timeoutInSeconds * 1000);
            try {
                // Polls every 100 ms while blocking the current thread, and throws
                // TimeoutException once the wall-clock deadline has passed.
                long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutInSeconds);
                while (!future.isDone()) {
                    if (System.currentTimeMillis() > deadline) {
                        throw new TimeoutException("userID: " + getUserID() + ", sendStanza Timeout!");
                    }
                    Thread.sleep(100);
                }

                // get() rethrows a failed future as ExecutionException, so server errors end up in
                // the catch below.
                future.get();

                return;

            } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                StringBuilder builder = new StringBuilder();
                LTLog.e(TAG, builder.append(imManager.getIMUserID()).append(" sendStanzaForObserver exception ").append(ex.toString()).toString());
                if (callback != null) {
                    callback.onError(LTErrorInfo.getIMException(ex));
                }

                // A timeout triggers a ping so that a dead session is recorded in isPingFailed for
                // the next startConnection.
                if (ex instanceof TimeoutException) {
                    pingMyServer();
                }

                // Cancelling stops the pending reply collector for this stanza id after any
                // failure.
                future.cancel(true);
            }
        } else {
            // The same IQ send is repeated inside the observer after a successful reconnect, with
            // the same silent success and error reporting.
            final long finalTimeoutInSeconds = timeoutInSeconds;
            startConnection(callback)
                    .subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(imManager.getIMUserIDString()))
                    .subscribe(new Observer<LTErrorInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LTErrorInfo response) {
                            StringBuilder builder = new StringBuilder();
                            LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(connect): ").append(response.toString()).toString());

                            // A non-OK value cannot arrive through onNext from startConnection, so
                            // this branch sends after each successful reconnect.
                            if (callback != null && response.getErrorCode() != LTErrorInfo.ErrorCode.OK) {
                                callback.onError(response);
                            } else {
                                StanzaFilter packetTransIDReceiverFilter;
                                if (connection == null) {
                                    if (callback != null) {
                                        callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "connection is null"));
                                    }

                                    return;
                                }

                                if (connection.isConnected() == false || connection.isAuthenticated() == false) {
                                    if (callback != null) {
                                        callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_ONLINE, "userID: " + getUserID() + "is not connected on IM Server"));
                                    }
                                    return;
                                }

                                SmackFuture future = null;
                                packetTransIDReceiverFilter = new PacketTransIDReceiverFilter(stanza.getStanzaId());
                                // The field is read after startConnection, so this uses the
                                // connection that init may have just created.
                                future = connection.sendAsync((IQ) stanza, packetTransIDReceiverFilter, finalTimeoutInSeconds * 1000);
                                try {
                                    long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(finalTimeoutInSeconds);
                                    while (!future.isDone()) {
                                        if (System.currentTimeMillis() > deadline) {
                                            throw new TimeoutException("userID: " + getUserID() + ", sendStanza Timeout!");
                                        }
                                        Thread.sleep(100);
                                    }

                                    future.get();
                                } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                                    StringBuilder builder1 = new StringBuilder();
                                    LTLog.e(TAG, builder1.append(imManager.getIMUserID()).append(" startConnection exception ").append(ex.toString()).toString());
                                    if (callback != null) {
                                        callback.onError(LTErrorInfo.getIMException(ex));
                                    }

                                    if (ex instanceof TimeoutException) {
                                        pingMyServer();
                                    }

                                    future.cancel(true);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!connectionTimer.isDisposed()) {
                                connectionTimer.dispose();
                            }

                            if (callback != null) {
                                callback.onError(LTErrorInfo.getIMException(e));
                            }

                            connectionClosed();
                        }

                        @Override
                        public void onComplete() {
                            if (!connectionTimer.isDisposed()) {
                                connectionTimer.dispose();
                            }
                        }

                    });
        }
    }


    //handle streaming response for observer
    public void sendMessagePacketForObserver(Stanza stanza, StreamingResponsePacket streamingResponsePacket, long timeoutInSeconds, LTCallbackListener callback) {
        // Sends a Message without waiting for a reply payload: only errors reach the callback, and
        // success is ignored. The streaming packet is cancelled on null input and on not-online
        // results, but not when the connection is null or when sendAsync fails. The stanza must be
        // a Message, and streamingResponsePacket must be non-null when the stanza is null.
        if (stanza == null) {
            if (callback != null) {
                callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.PARAM_DATA_ERROR, "Input Stanza Data can not be null"));
            }
            // Cancelling tells the streaming receiver that no response will come for this request.
            streamingResponsePacket.cancel();
            return;
        }

        // A missing connection reports NOT_INITIALIZED but leaves the streaming packet as it is.
        if (connection == null) {
            if (callback != null) {
                callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "connection is null"));
            }

            return;
        }


        if (timeoutInSeconds < 0) {
            timeoutInSeconds = PACKET_REPLY_TIMEOUT_IN_SECONDS;
        }

        // Fast path: already online, so send straight away and block until the reply or the
        // timeout.
        if (connection.isConnected() && connection.isAuthenticated()) {
            if (connection.isConnected() == false || connection.isAuthenticated() == false) {
                if (callback != null) {
                    callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_ONLINE, "userID: " + getUserID() + "is not connected on IM Server"));
                }

                streamingResponsePacket.cancel();

                return;
            }

            StanzaFilter packetTransIDReceiverFilter;
            packetTransIDReceiverFilter = new PacketTransIDReceiverFilter(stanza.getStanzaId());
            // The wrapper forwards only errors; the reply stanza itself is dropped by the empty
            // onResult.
            sendAsync((Message) stanza, packetTransIDReceiverFilter, timeoutInSeconds * 1000, new LTCallbackResultListener<Stanza>() {
                @Override
                public void onError(LTErrorInfo error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                // Success is intentionally silent here; any response data has to reach the caller
                // through the streaming packet.
                @Override
                public void onResult(Stanza result) {
                    //do nothing
                }
            });
        } else {
            // Slow path: log in first, then send the message on the connection that exists after
            // the reconnect.
            final long finalTimeoutInSeconds = timeoutInSeconds;
            startConnection(callback)
                    .subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(imManager.getIMUserIDString()))
                    .subscribe(new Observer<LTErrorInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(LTErrorInfo response) {
                            StringBuilder builder = new StringBuilder();
                            LTLog.i(TAG, builder.append(imManager.getIMUserID()).append(" userID: ").append(userID).append(", connection state(connect): ").append(response.toString()).toString());

                            // Failure here cancels the streaming packet before reporting, matching
                            // the not-online branch below.
                            if (callback != null && response.getErrorCode() != LTErrorInfo.ErrorCode.OK) {
                                streamingResponsePacket.cancel();
                                callback.onError(response);
                            } else {
                                // connection is read again here; a disconnect() that ran in the
                                // meantime clears it, which counts as not connected.
                                if (connection == null || connection.isConnected() == false || connection.isAuthenticated() == false) {
                                    if (callback != null) {
                                        callback.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_ONLINE, "userID: " + getUserID() + "is not connected on IM Server"));
                                    }

                                    streamingResponsePacket.cancel();

                                    return;
                                }

                                StanzaFilter packetTransIDReceiverFilter;
                                packetTransIDReceiverFilter = new PacketTransIDReceiverFilter(stanza.getStanzaId());
                                // Timeouts inside sendAsync also trigger a ping, and the error is
                                // passed to the caller's callback.
                                sendAsync((Message) stanza, packetTransIDReceiverFilter, finalTimeoutInSeconds * 1000, new LTCallbackResultListener<Stanza>() {
                                    @Override
                                    public void onError(LTErrorInfo error) {
                                        if (callback != null) {
                                            callback.onError(error);
                                        }
                                    }

                                    @Override
                                    public void onResult(Stanza result) {
                                        //do nothing
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!connectionTimer.isDisposed()) {
                                connectionTimer.dispose();
                            }

                            if (callback != null) {
                                callback.onError(LTErrorInfo.getIMException(e));
                            }

                            connectionClosed();
                        }

                        @Override
                        public void onComplete() {
                            if (!connectionTimer.isDisposed()) {
                                connectionTimer.dispose();
                            }
                        }

                    });
        }
    }


    /**
     * Both the library timeout and the deadline use timeoutInMillis, so callers pass seconds times
     * 1000. The method blocks the calling thread while it polls every 100 ms.
     * For a Presence, failures are not logged or reported and are only cancelled. For other
     * stanzas, a timeout also triggers a server ping.
     */
    public void sendAsync(Stanza stanza, StanzaFilter packetTransIDReceiverFilter, long timeoutInMillis, LTCallbackResultListener<Stanza> callback) {
        // Reads the connection field without a null check, so callers must check it first, as
        // every caller in this class does.
        SmackFuture future = connection.sendAsync(stanza, packetTransIDReceiverFilter, timeoutInMillis);
        try {
            long deadline = System.currentTimeMillis() + timeoutInMillis;
            while (!future.isDone()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new TimeoutException("userID: " + getUserID() + ", sendStanza Timeout!");
                }
                Thread.sleep(100);
            }

            // Every failure, including a cast failure here or the timeout above, ends in the
            // single catch block below.
            Stanza response = (Stanza) future.get();
            if (callback != null) {
                callback.onResult(response);
            }

        } catch (Exception ex) {
            // Presence sends are excluded from logging, callback and ping, so periodic presence
            // failures stay silent.
            if (!(stanza instanceof Presence)) {
                StringBuilder builder = new StringBuilder();
                LTLog.e(TAG, builder.append(imManager.getIMUserID()).append("sendAsync exception ").append(ex.toString()).toString());
                if (callback != null) {
                    callback.onError(LTErrorInfo.getIMException(ex));
                }

                if (ex instanceof TimeoutException) {
                    pingMyServer();
                }
            }
            // Runs for every failure, including Presence, so the reply collector for the stanza id
            // is removed.
            future.cancel(true);
        }
    }

    /**
     * Smack calls this before each automatic reconnection attempt; no countdown is tracked here.
     */
    @Override
    public void reconnectingIn(int i) {

    }

    /**
     * After Smack gives up an automatic reconnect, this reports closure to the listener and
     * recomputes the reconnection settings. When connecting is allowed, it checks the network by
     * pinging the first DNS server and then starts a manual reconnect.
     */
    @Override
    public void reconnectionFailed(Exception e) {
        StringBuilder builder = new StringBuilder();
        LTLog.e(TAG, builder.append(imManager.getIMUserID()).append(" reconnectionFailed: ").append(userID).append(" canConnect ").append(imManager.getCanConnect()).append(":").append(e.toString()).toString());
        // init ReconnectionManager
        connectionClosed();
        // This advances the delay sequence, so in the background repeated failures eventually turn
        // automatic reconnection off.
        setReconnectManager();

        // The IM manager's flag gates the manual reconnect; when it is false, only the listener
        // and the reconnection settings are updated.
        if (imManager.getCanConnect() == false) {
            //imManager沒有caonnect
            return;
        }

        // Only the first DNS server is probed; no server or an empty list skips the manual
        // reconnect.
        String[] dns = DomainSrvRecordManager.getInstance().getDnsServers();
        if (dns != null && dns.length > 0) {
            //ping DNS server確認網路後重新連線
            if (pingServer(dns[0]) && connection != null && !connection.isAuthenticated()) {
                // init(true) resolves the host again and replaces the connection before connect()
                // retries with the stored password; the replaced one stops reconnecting first, so
                // it cannot log in beside the new one and take its place.
                reconnectionManager.disableAutomaticReconnection();
                reconnectionManager.removeReconnectionListener(this);
                init(true);
                connect(userPassword, null);
            }
        }
    }

    /**
     * Smack calls this when the periodic server ping fails; the flag alone makes the next
     * startConnection disconnect and log in again, while the connection is left open here.
     */
    @Override
    public void pingFailed(XMPPConnection xmppConnection) {
        StringBuilder builder = new StringBuilder();
        LTLog.e(TAG, builder.append(imManager.getIMUserID()).append(" pingFailed: ").append(userID).toString());
        isPingFailed = true;
    }

    @Override
    public void connecting(XMPPConnection xmppConnection) {
    }

    /**
     * Only forwards the event; login state and managers are handled in authenticated.
     */
    @Override
    public void connected(XMPPConnection xmppConnection) {
        if (connectionListener != null) {
            connectionListener.connected(xmppConnection);
        }
    }

    /**
     * Runs after each login, including automatic reconnects: it adopts the connection that
     * reported the event, sets up ping and reconnection for it, notifies the listener and
     * announces availability.
     */
    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
        // A different instance can report here, for example one that init replaced; the field is
        // pointed at whichever connection actually authenticated.
        if (connection != xmppConnection) {
            connection = (XMPPTCPConnection) xmppConnection;
        }

        // This also recomputes the reconnection delay, which in the foreground resets the
        // background sequence.
        setPingAndReconnectManager();

        if (connectionListener != null) {
            connectionListener.authenticated(xmppConnection, resumed);
        }

        // Sent after the listener runs and queued on the per-user scheduler, because the
        // configuration disables the initial presence at login.
        sendPresence(Presence.Type.available);
    }

    /**
     * Smack calls this on a normal close, and this class also calls it after failed connects,
     * failed reconnect-then-send paths and failed automatic reconnects.
     */
    @Override
    public void connectionClosed() {
        if (connectionListener != null) {
            connectionListener.connectionClosed();
        }
    }

    /**
     * Forwards abnormal closes; automatic reconnection, when enabled, is handled by Smack's
     * ReconnectionManager.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        if (connectionListener != null) {
            connectionListener.connectionClosedOnError(e);
        }
    }
}
