/*
 * Manages one user's XMPP session and sends requests over it: connect and disconnect run on a
 * scheduler keyed by the user ID, fetch a password (an access token, or the UUID for account
 * source "33"), and drive a ConnectionManager whose events come back through the inner
 * IMConnectionListener. Outgoing stanzas pass checkConnection and sendPacketSetup, then go
 * straight to ConnectionManager.sendStanza or are queued in LTPacketResender when a maximum wait
 * is given. Replies end in sendPacketSuccess or sendPacketError, which clear the resender job and
 * the receiver filter's block ID for that stanza ID. Shared state includes connectionManager,
 * imUser and the canConnect flag, which connect, disconnect and the close-on-error handler read
 * and write.
 */
package com.syvatix.sdk.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;

import com.syvatix.sdk.LTSDK;
import com.syvatix.sdk.dns.DomainSrvRecordManager;
import com.syvatix.sdk.http.IMHttpClientHelper;
import com.syvatix.sdk.http.manager.AccessTokenManager;
import com.syvatix.sdk.im.channels.LTChannelHelper;
import com.syvatix.sdk.im.connection.ConnectionManager;
import com.syvatix.sdk.im.connection.ConnectionStatusType;
import com.syvatix.sdk.im.connection.LTConnectionListener;
import com.syvatix.sdk.im.message.ExtInfoParser;
import com.syvatix.sdk.im.message.LTChatResponse;
import com.syvatix.sdk.im.message.LTMessageHelper;
import com.syvatix.sdk.im.message.LTMessageType;
import com.syvatix.sdk.im.message.LTScheduledVoteResponse;
import com.syvatix.sdk.im.message.MessageRequestAbstract;
import com.syvatix.sdk.im.message.SendChatMessageRequest;
import com.syvatix.sdk.im.packet.LTPacketResender;
import com.syvatix.sdk.im.packet.PacketReceiver;
import com.syvatix.sdk.im.packet.PacketReceiverFilter;
import com.syvatix.sdk.im.packet.QueryPacketRequest;
import com.syvatix.sdk.im.packet.QueryPacketResponse;
import com.syvatix.sdk.im.packet.StreamingResponsePacket;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.im.users.LTIMUser;
import com.syvatix.sdk.im.users.LTUserHelper;
import com.syvatix.sdk.im.video.LTMeetHelper;
import com.syvatix.sdk.init.LTCredentialManager;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.manager.AbstractManager;
import com.syvatix.sdk.manager.ManagerListener;
import com.syvatix.sdk.user.UserEntity;
import com.syvatix.sdk.utils.DataObjectMapper;
import com.syvatix.sdk.utils.LTLog;
import com.syvatix.sdk.utils.NetWorkUtil;
import com.syvatix.sdk.utils.ScheduleWorker;
import com.syvatix.sdk.utils.Utils;
import com.syvatix.sdk.utils.extensions.StringsKt;

import io.reactivex.Observable;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import lombok.NonNull;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Extends AbstractManager so the SDK can drive it through the generic login, networkChange,
 * updateUser and terminate hooks; the helper getters hand out channel, message, user and meeting
 * helpers that take this manager as their transport.
 */
public class LTIMManager extends AbstractManager {

    private static final String TAG = LTIMManager.class.getSimpleName();

    /**
     * Message text for callers that find no usable manager instance.
     */
    public static final String ERROR_IM_MANAGER = "LTIMManager is null";

    private static final int SEND_MESSAGE_TIMEOUT_MILLI_SECONDS = 10000;
    public static final ReentrantLock lock = new ReentrantLock();

    /**
     * Shared placeholder built by the private constructor with no user, connection manager,
     * resender or receiver; any send or connect on it fails at the null imUser check with
     * NOT_INITIALIZED.
     */
    @SuppressLint("StaticFieldLeak")
    public static final LTIMManager NULL = new LTIMManager();

    /**
     * Leaves every collaborator null; used only for the NULL placeholder.
     */
    private LTIMManager() {
        super();
    }

    /**
     * Builds the user record and the packet pipeline; the constructor itself opens no connection,
     * which is left to connect.
     */
    public LTIMManager(@NonNull Context context, @NonNull UserEntity user) {
        super();

        // The stored context comes from LTSDK.getContext(), while the passed context goes to
        // DomainSrvRecordManager, LTIMUser and this first ConnectionManager; managers rebuilt
        // later use the stored one.
        this.context = LTSDK.getContext();

        DomainSrvRecordManager.getInstance().init(context);

        imUser = new LTIMUser(context, LTCredentialManager.getInstance().getCredentials().getBrandID(), user);
        LTLog.d(TAG, "construct:" + imUser.getUserID());

        waitToDisconnect = false;
        // The resender is built first because PacketReceiver takes it as its only argument.
        packetResender = new LTPacketResender(this);
        packetReceiver = new PacketReceiver(packetResender);
        packetReceiverFilter = new PacketReceiverFilter();
        // The listener must exist before ConnectionManager, which receives it to report connection
        // events.
        connectionListener = new IMConnectionListener();
        connectionManager = new ConnectionManager(context, imUser, connectionListener, this);

    }

    /**
     * Context used whenever a ConnectionManager is recreated after a disconnect or user change.
     */
    private Context context;
    /**
     * Cleared by connect; otherwise only read and written through its public getter and setter.
     */
    private boolean waitToDisconnect = false;

    /**
     * Identity used to build JIDs and stanzas; replaced wholesale by updateUser.
     */
    private LTIMUser imUser;

    /**
     * Set to null after every disconnect, so connect, checkConnection and the error handler
     * rebuild it on demand.
     */
    private ConnectionManager connectionManager;

    private LTIMManagerListener imManagerListener;

    /**
     * Asynchronous stanza listener attached to the live connection in setManagerListener,
     * connected and authenticated.
     */
    private PacketReceiver packetReceiver;
    /**
     * Holds stanza IDs of our own outgoing packets so their echoes can be blocked; IDs are added
     * in sendPacketSetup and removed on success or final failure.
     */
    private PacketReceiverFilter packetReceiverFilter;
    LTPacketResender packetResender;
    IMConnectionListener connectionListener;

    /**
     * Default for send_message stanzas only; sendPacketSetup applies it in place of the caller's
     * flag for that type.
     */
    private Boolean ignoreSelfIncoming = true;

    /**
     * Wall-clock milliseconds of the last successful connect, set in executeConnect.
     */
    long lastLoginTimestamp;

    /**
     * True after connect and false after disconnect; connectionClosedOnError reads it to decide on
     * a reconnect, and checkConnection passes it to ConnectionManager.init.
     */
    private Boolean canConnect = false;

    /**
     * Left null in this class, so each getter below builds a fresh helper per call.
     */
    private LTChannelHelper channelHelper = null;
    private LTMessageHelper messageHelper = null;
    private LTUserHelper userHelper = null;
    private LTMeetHelper meetHelperAPI = null;
    private IMHttpClientHelper imHttpClientHelper = null;

    /**
     * Created on first use with the user ID held at that moment.
     */
    private AccessTokenManager accessTokenManager = null;

    /**
     * Runs once the password is known; recreates the connection manager if a disconnect cleared it
     * in the meantime.
     */
    private void executeConnect(String password, LTCallbackResultListener<Boolean> listener) {

        if (connectionManager == null) {
            LTLog.i(TAG, getIMUserID() + " connection state(connect): password ready and new connectionManager");
            connectionManager = new ConnectionManager(context, imUser, connectionListener, this);
        } else {
            LTLog.i(TAG, getIMUserID() + " connection state(connect): password ready");
        }

        // The callback decides both the caller's answer and, on failure, the disconnected
        // notification.
        connectionManager.connect(password, new LTCallbackResultListener<Boolean>() {
            @Override
            public void onResult(Boolean aBoolean) {

                if (aBoolean) {

                    // A push token with a null or zero registration time has not been sent yet, so
                    // it is registered right after login under a fresh transaction ID.
                    lastLoginTimestamp = System.currentTimeMillis();
                    if (!StringsKt.isNullOrEmpty(imUser.getNotifyToken())
                            && (imUser.getNotifyTokenTime() == null || imUser.getNotifyTokenTime() == 0)) {
                        String transID = Utils.createTransId();
                        getUserHelper().setUserPushToken(transID, imUser.getNotifyToken(), null);
                    }

                }

                if (listener != null)
                    listener.onResult(aBoolean);

            }

            @Override
            public void onError(LTErrorInfo error) {
                // The caller hears the error first, then the manager listener is told the user is
                // disconnected.
                if (listener != null)
                    listener.onError(error);
                onDisconnected();
            }

        });

    }

    /**
     * Maps the manager and socket state to one status: no manager gives NEW, a manager without a
     * socket INITIALIZED, an authenticated socket ONLINE, a connected but unauthenticated one
     * CONNECTED, anything else DISCONNECTED.
     */
    private ConnectionStatusType getConnectionStatus() {
        ConnectionStatusType connectionStatusType = ConnectionStatusType.NEW;

        if (connectionManager == null)
            return connectionStatusType;

        XMPPTCPConnection xmppTCPConnection = connectionManager.getConnection();
        // Authentication is tested before isConnected so a logged-in socket reports ONLINE rather
        // than CONNECTED.
        if (xmppTCPConnection == null) {
            connectionStatusType = ConnectionStatusType.INITIALIZED;
        } else if (xmppTCPConnection.isAuthenticated()) {
            connectionStatusType = ConnectionStatusType.ONLINE;
        } else if (xmppTCPConnection.isConnected()) {
            connectionStatusType = ConnectionStatusType.CONNECTED;
        } else {
            connectionStatusType = ConnectionStatusType.DISCONNECTED;
        }

        return connectionStatusType;
    }

    /**
     * Notifies the manager listener only when both it and the user are present.
     */
    private void onConnected() {
        if (imManagerListener != null && imUser != null) {
            imManagerListener.onConnected(imUser.getUserID());
        }
    }

    private void onDisconnected() {
        if (imManagerListener != null && imUser != null) {
            imManagerListener.onDisconnected(imUser.getUserID());
        }
    }

    /**
     * Common send path: wraps the caller's listener so every reply or error first clears the
     * stanza's filter and resender entries, then either sends once directly or relies on the
     * resender queue.
     */
    private void sendPacket(final Stanza stanza, LTCallbackResultListener<Stanza> listener, long timeoutInSeconds,
            long maxWaitSeconds, boolean ingnoreSelfIncoming) {
        // The success branch clears bookkeeping unconditionally, while the error branch lets
        // packetSendFail decide whether the failure is final.
        LTCallbackResultListener<Stanza> resultListener = new LTCallbackResultListener<Stanza>() {

            public void onResult(Stanza t) {
                sendPacketSuccess(stanza, t, listener);
            }

            public void onError(LTErrorInfo e) {
                sendPacketError(stanza, e, listener, timeoutInSeconds, maxWaitSeconds);
            }
        };

        // On a failed check the wrapped listener has already been given the error, so nothing more
        // is done.
        if (!sendPacketSetup(stanza, resultListener, timeoutInSeconds, maxWaitSeconds, ingnoreSelfIncoming))
            return;

        // Zero or negative maxWaitSeconds means one direct send with its own timeout; a positive
        // value means the stanza was queued in sendPacketSetup and resendJobs pushes it out. A
        // null manager also falls to the resender branch.
        if (maxWaitSeconds <= 0 && connectionManager != null) {
            connectionManager.sendStanza(stanza, timeoutInSeconds, resultListener);

        } else {

            // Let the resender deliver the queued jobs.
            packetResender.resendJobs();

        }

    }

    /**
     * Returns null when the user and socket are ready to send, otherwise an error; it may create
     * the manager and initialise its socket as a side effect.
     */
    private LTErrorInfo checkConnection() {
        try {
            // User ID, UUID and domain are all needed to build a JID, so any empty one stops the
            // send.
            if (imUser == null
                    || StringsKt.isNullOrEmpty(imUser.getUserID())
                    || StringsKt.isNullOrEmpty(imUser.getUuid())
                    || StringsKt.isNullOrEmpty(imUser.getDomain())) {
                LTLog.w(TAG, getIMUserID() + " checkConnection Error-1: ");
                return new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "imUser object is null, or imUser's userID/pwd/doamin is null or empty");
            }
            // A manager cleared by disconnect is rebuilt here instead of failing the send.
            if (connectionManager == null) {
                LTLog.w(TAG, getIMUserID() + " checkConnection Error-2");
                connectionManager = new ConnectionManager(context, imUser, connectionListener, this);
            }

            // The manager exists but has no socket yet; init is given canConnect so it only
            // connects if a connect was last requested.
            if (connectionManager.getConnection() == null) {
                LTLog.w(TAG, getIMUserID() + " checkConnection Error-3");

                // Try to reinitialize the connectionManager;
                connectionManager.init(canConnect);

                // Still no socket after init means sending is impossible for now.
                if (connectionManager.getConnection() == null) {
                    LTLog.w(TAG, getIMUserID() + " checkConnection Error-4");
                    return new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "no connection");
                }
            }

            // Null means ready; every caller treats a non-null result as a reason to stop.
            return null;
        } catch (Exception e) {
            LTLog.e(TAG, "" + getIMUserID() + " checkConnection e: " + e.toString());
            return new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, e.toString());
        }
    }

    /**
     * Runs the connection check, queues the stanza with the resender when maxWait is positive, and
     * registers its ID for echo blocking; returns false after reporting the error to the listener.
     */
    private boolean sendPacketSetup(final Stanza stanza, LTCallbackResultListener<?> listener, long timeout,
            long maxWait, boolean ingnoreSelfIncoming) {
        LTErrorInfo error = checkConnection();
        if (error != null) {
            if (listener != null) {
                listener.onError(error);
            }
            return false;
        }

        // Add to resender, waiting for result.
        if (maxWait > 0)
            packetResender.addJob(stanza, listener, timeout, maxWait);

        // For send_message stanzas the manager-wide flag from setIgnoreSelfIncoming overrides the
        // caller's value.
        if (((stanza instanceof Message)) && ((Message) stanza).getType().equals(Message.Type.send_message)) {
            ingnoreSelfIncoming = this.ignoreSelfIncoming;
        }

        // Add to receiver's filter
        if (ingnoreSelfIncoming) {
            packetReceiverFilter.addBlockID(stanza.getStanzaId());
        }

        return true;
    }

    /**
     * Removes the stanza ID from the filter and the resender before answering, so a throwing
     * listener cannot leave the job queued.
     */
    private void sendPacketSuccess(final Stanza stanza, Stanza response, LTCallbackResultListener<Stanza> listener) {
        String stanzaID = stanza.getStanzaId();
        // Remove from receiver's filter
        packetReceiverFilter.removeBlockID(stanzaID);

        // Remove from resender
        packetResender.removeJob(stanzaID);

        // If the listener's own onResult throws, the same listener is then given a DATA_ERROR with
        // that exception's message.
        if (listener != null) {
            try {
                listener.onResult(response);
            } catch (Exception e) {
                LTLog.e(getIMUserID() + " sendPacketSuccess exception " + e.toString());
                listener.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, e.getMessage()));
            }
        }
    }

    /**
     * Only a failure that the resender reports as final through packetSendFail clears the block ID
     * and reaches the listener; otherwise the listener is not called here.
     */
    private void sendPacketError(final Stanza stanza, LTErrorInfo error, LTCallbackResultListener<?> listener,
            long timeoutInSeconds, long maxWaitSeconds) {
        // Listener exceptions are caught and logged so they do not propagate back into the
        // resender.
        String stanzaID = stanza.getStanzaId();
        // Remove from resender
        if (this.packetResender.packetSendFail(stanza)) {
            // Remove from receiver's filter
            packetReceiverFilter.removeBlockID(stanzaID);
            // Respond playload.
            if (listener != null) {
                try {
                    listener.onError(error);
                } catch (Exception e) {
                    LTLog.e(getIMUserID() + " sendPacketError exception " + e.toString());
                }
            }
        }
    }

    /**
     * With no resource builds a bare JID, e.g. userID "service" and domain "d" give service@d;
     * with a resource "r" the full JID is service@d/r.
     */
    private Jid toJid(String userID, String resource) {
        Jid jid;
        try {
            if (StringsKt.isNullOrEmpty(resource)) {
                jid = JidCreate.entityBareFrom(userID + "@" + imUser.getDomain());
            } else {
                jid = JidCreate.entityFullFrom(userID, imUser.getDomain(), resource);
            }
        } catch (Exception e) {
            // A malformed address yields null, which sendMessagePacket rejects as a missing
            // recipient.
            jid = null;
        }

        return jid;
    }

    /**
     * Builds and sends a message stanza from this user's full JID and turns the reply into a typed
     * response: chat replies become LTChatResponse, other bodies are read as JSON and become
     * either an error or an LTIMResponse of the listener's type.
     */
    @SuppressLint("CheckResult")
    private <T extends LTIMResponse> void sendMessagePacket(Message.Type type, String transID, String content, Jid to,
            long timeoutInSeconds, long maxWaitSeconds, boolean ignoreSelfIncoming, LTCallbackResultListener<T> listener) {

        // Logging only; a null manager is handled by checkConnection just below.
        if (connectionManager != null) {
            LTLog.d(TAG, getIMUserID() + " sendMessagePacket LTRequest: userID: " + connectionManager.getUserID() + ", transID: " + transID);
        }

        try {
            // Runs before reading imUser and connectionManager, so both are non-null afterwards.
            LTErrorInfo info = checkConnection();
            if (info != null) {
                if (listener != null)
                    listener.onError(info);
                return;
            }

            String userID = imUser.getUserID();
            String domain = imUser.getDomain();
            String resource = connectionManager.getUserResource();
            String brandID = imUser.getBrandID();

            // A missing user, domain, resource or recipient is bad input.
            if (StringsKt.isNullOrEmpty(userID) || StringsKt.isNullOrEmpty(domain)
                    || StringsKt.isNullOrEmpty(resource) || to == null) {
                if (listener != null) {
                    listener.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.DATA_ERROR, "userID, domain, resource or recipient is missing"));
                }
                return;
            }

            // Brand ID travels on the stanza as its developer ID.
            Message stanza = new Message();

            stanza.setType(type);
            stanza.setDeveloperID(brandID);

            EntityFullJid from = JidCreate.entityFullFrom(userID, domain, resource);
            stanza.setFrom(from);
            stanza.setTo(to);
            // The transaction ID doubles as the stanza ID, which is the key used by the filter,
            // the resender and cancelSendingMessage.
            String stanzaID = transID;
            if (stanzaID == null || stanzaID.length() == 0) {
                // create transID/StanzaID if not exist.
                UUID uuid = UUID.randomUUID();
                stanzaID = uuid.toString().toLowerCase(Locale.US);
            }
            stanza.setStanzaId(stanzaID);
            stanza.setBody(content);

            // Sent with the caller's timeout, maximum wait and echo flag; sendPacket has already
            // cleared bookkeeping by the time this listener runs.
            sendPacket(stanza, new LTCallbackResultListener<Stanza>() {
                @Override
                public void onResult(Stanza stanza) {
                    Message message = (Message) stanza;
                    if (connectionManager != null) {
                        LTLog.d(TAG, getIMUserID() + " sendMessagePacket onNext: userID: " + connectionManager.getUserID() + ", transID: " + transID);
                    }
                    if (listener != null) {
                        try {
                            // Chat replies skip JSON parsing and go back as LTChatResponse.
                            if (message.getType() == Message.Type.chat) {
                                listener.onResult((T) new LTChatResponse(message));
                                return;
                            }
                            // The reply type comes from the listener's first generic interface at
                            // runtime; this works only for an anonymous or named class that
                            // directly implements LTCallbackResultListener<X>, and any other
                            // listener fails here and is given the error.
                            ParameterizedType parameterizedType = (ParameterizedType) listener.getClass().getGenericInterfaces()[0];
                            Type[] types = parameterizedType.getActualTypeArguments();

                            // Every non-chat reply body is first read as an error response; a
                            // non-empty error description marks it as a failure carrying the
                            // server's return code.
                            LTIMErrorResponse response = DataObjectMapper.getInstance().readValue(message.getBody(), LTIMErrorResponse.class);
                            if (!StringsKt.isNullOrEmpty(response.getErrorDescript())) {
                                LTErrorInfo errorInfo = new LTErrorInfo(LTErrorInfo.ErrorCode.RESPONSE_ERROR, response.getReturnCode(), response.getErrorDescript());
                                listener.onError(errorInfo);
                            } else {
                                LTIMResponse result;
                                // Scheduled-vote replies always become LTScheduledVoteResponse
                                // whatever type the listener expects; all others use the
                                // listener's type argument.
                                if (response.getMsgType() != LTMessageType.TYPE_SCHEDULE_VOTE) {
                                    result = LTIMResponse.convertToMessageResponse(message, (Class<T>) types[0]);
                                } else {
                                    result = LTIMResponse.convertToMessageResponse(message, LTScheduledVoteResponse.class);
                                }

                                // The extended-info fields are formatted before the transaction ID
                                // passed in is set on the result.
                                LTIMResponse formatResponse = ExtInfoParser.getInstance().formatExtInfoData(result);
                                formatResponse.setTransID(transID);
                                listener.onResult((T) formatResponse);
                            }
                        } catch (IOException e) {
                            // JSON parsing failures surface to the listener as an IM exception
                            // error.
                            e.printStackTrace();
                            listener.onError(LTErrorInfo.getIMException(e));
                        } catch (Exception e) {
                            LTLog.e(getIMUserID() + " sendPacket onResult exception " + e.toString());
                            listener.onError(LTErrorInfo.getIMException(e));
                        }
                    }

                }

                @Override
                public void onError(LTErrorInfo error) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }, timeoutInSeconds, maxWaitSeconds, ignoreSelfIncoming);
        } catch (Exception e) {
            // Catches failures while building the stanza, such as a JID that cannot be created,
            // and reports them to the listener.
            if (connectionManager != null) {
                LTLog.e(TAG, getIMUserID() + " sendMessagePacket onError: userID: " + connectionManager.getUserID() + ", transID: " + transID + ", " + e.toString());
            }
            if (listener != null) {
                listener.onError(LTErrorInfo.getIMException(e));
            }
        }
    }

    /**
     * Fetches a fresh token and stores it in three places, the connection password, the user
     * record and the HTTP helper's user, before handing it to the callback; the callback must not
     * be null.
     */
    private void getUserToken(LTCallbackResultListener<String> callback) {
        getToken(new LTCallbackResultListener<String>() {

            @Override
            public void onResult(String data) {
                // A manager cleared by disconnect is skipped; executeConnect receives the token as
                // its password instead.
                if (connectionManager != null) {
                    connectionManager.updateUserPassword(data);
                }

                imUser.setAccessToken(data);
                getIMHttpClientHelper().updateUser(imUser.getUserID());

                callback.onResult(data);
            }

            @Override
            public void onError(LTErrorInfo error) {
                callback.onError(error);
            }

        });
    }

    /**
     * Built once on first call with the user ID held at that time.
     */
    private AccessTokenManager getAccessTokenManager() {
        if (accessTokenManager == null) {
            accessTokenManager = new AccessTokenManager(imUser.getUserID());
        }
        return accessTokenManager;
    }

    /**
     * Adapts the token Observable to a result listener, wrapping any Throwable as an IM exception
     * error.
     */
    private void getToken(LTCallbackResultListener<String> listener) {
        getAccessTokenManager().getToken().subscribe(listener::onResult, e -> listener.onError(LTErrorInfo.getIMException(e)));
    }

    /**
     * Built once on first call with the user ID held at that time.
     */
    private IMHttpClientHelper getIMHttpClientHelper() {
        if (imHttpClientHelper == null) {
            imHttpClientHelper = new IMHttpClientHelper(imUser.getUserID());
        }
        return imHttpClientHelper;
    }

    public boolean isWaitToDisconnect() {
        return waitToDisconnect;
    }

    public void setWaitToDisconnect(boolean waitToDisconnect) {
        this.waitToDisconnect = waitToDisconnect;
    }

    public LTIMUser getImUser() {
        return imUser;
    }

    public void setImUser(LTIMUser imUser) {
        this.imUser = imUser;
    }

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public LTIMManagerListener getImManagerListener() {
        return imManagerListener;
    }

    public PacketReceiver getPacketReceiver() {
        return packetReceiver;
    }

    /**
     * Also passes the flag to the receiver, which takes it together with the manager listener.
     */
    public void setIgnoreSelfIncoming(boolean ignored) {
        ignoreSelfIncoming = ignored;
        packetReceiver.setImManagerListener(imManagerListener, ignored);
    }

    public long getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void login() {
        LTLog.d(TAG, " login");
    }

    /**
     * Reconnects only when the network comes up and the session is not ONLINE; other network
     * states are ignored.
     */
    @Override
    public void networkChange(NetworkInfo.State state) {

        if (state == NetworkInfo.State.CONNECTED && !this.isConnected()) {
            this.connect(null);
        }
    }

    /**
     * Attaches the receiver to an already open socket; later sockets get it through the connected
     * and authenticated callbacks.
     */
    @Override
    public void setManagerListener(ManagerListener managerListener) {
        if (packetReceiver == null) {
            packetReceiver = new PacketReceiver(packetResender);
        }
        // The cast throws ClassCastException if the listener is not an LTIMManagerListener.
        this.imManagerListener = (LTIMManagerListener) managerListener;
        packetReceiver.setImManagerListener(this.imManagerListener, this.ignoreSelfIncoming);
        if ((connectionManager != null) && connectionManager.getConnection() != null) {
            connectionManager.getConnection().addAsyncStanzaListener(packetReceiver, packetReceiverFilter);
        }

        LTLog.i(TAG, getIMUserID() + " setManagerListener packetReceiver:" + packetReceiver);
    }

    /**
     * Replaces the user record; when the XMPP server differs from the old domain, the session is
     * torn down and rebuilt against the new user. A failed clone leaves imUser unchanged.
     */
    @Override
    public void updateUser(UserEntity user) {
        try {
            LTLog.d(TAG, "updateUser:" + user);
            LTIMUser oldIMUser = (LTIMUser) imUser.clone();
            this.imUser = new LTIMUser(context, LTCredentialManager.getInstance().getCredentials().getBrandID(), user);
            // An old record with no domain, or the same server, keeps the current connection.
            if ((oldIMUser != null) && !StringsKt.isNullOrEmpty(oldIMUser.getDomain())
                    && !user.getXmppServer().equals(oldIMUser.getDomain())) {
                // Both outcomes rebuild the manager and reconnect, so a failed disconnect still
                // moves the session to the new server.
                this.disconnect(new LTCallbackResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean data) {
                        connectionManager = new ConnectionManager(context, imUser, connectionListener, LTIMManager.this);
                        connect(null);
                    }

                    @Override
                    public void onError(LTErrorInfo error) {
                        connectionManager = new ConnectionManager(context, imUser, connectionListener, LTIMManager.this);
                        connect(null);
                    }
                });
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportType(int notifyType) {
        return false;
    }

    @Override
    public void parseNotifyMessage(String payloadJson, String fromChannel) {

    }

    /**
     * Ends the session without a listener; the user record and helpers are kept.
     */
    @Override
    public void terminate() {
        disconnect(null);
    }

    /**
     * Works only for sends queued with a positive maximum wait, keyed by their transaction ID.
     */
    public void cancelSendingMessage(String transID) {
        packetResender.removeJob(transID);
    }

    /**
     * Marks the session as wanted, then on the per-user scheduler builds the manager if needed,
     * obtains the password and hands it to executeConnect; results and errors go to the optional
     * listener.
     */
    public void connect(LTCallbackResultListener<Boolean> listener) {

        // Set before scheduling, so a close-on-error seen after this call may trigger a reconnect.
        canConnect = true;

        // Uses the scheduler that ScheduleWorker returns for this user's ID string, the same key
        // disconnect uses.
        Observable
                .create(
                emitter -> {

                    // Without a user there is nothing to log in with; the error goes only to a
                    // listener, if present.
                    if (imUser == null) {
                        if (listener != null) {
                            LTLog.e(TAG, getIMUserID() + " connection state(connect): error, connectionUser is null");
                            listener.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "connectionUser is null"));
                        }

                        emitter.onComplete();

                        return;
                    }

                    if (connectionManager == null) {
                        LTLog.i(TAG, getIMUserID() + " connection state(connect): prepare password and new connectionManager");
                        connectionManager = new ConnectionManager(context, imUser, connectionListener, LTIMManager.this);
                    } else {
                        LTLog.i(TAG, getIMUserID() + " connection state(connect): prepare password");
                    }

                    // A new connect clears any pending disconnect request.
                    waitToDisconnect = false;

                    // Account source "33" connects with the user's UUID instead of an access token.
                    if (!imUser.getAccountSrc().equals("33")) {

                        getUserToken(new LTCallbackResultListener<String>() {
                            @Override
                            public void onResult(String data) {
                                executeConnect(data, listener);
                            }

                            @Override
                            public void onError(LTErrorInfo error) {
                                LTLog.e(TAG, getIMUserID() + " connection state(connect): error, " + error);
                                if (listener != null)
                                    listener.onError(error);
                            }
                        });

                    } else {

                        executeConnect(imUser.getUuid(), listener);
                    }

                    // Completes after getUserToken has been started, not after login, so the
                    // listener can be answered after this Observable has finished.
                    emitter.onComplete();
                })
                .subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(getIMUserIDString()))
                .doOnError(
                        throwable -> {
                            LTLog.e(TAG, getIMUserID() + " connect: " + throwable);
                            if (listener != null)
                                listener.onError(LTErrorInfo.getIMException(throwable));
                        })
                .subscribe(value -> { }, throwable -> { });
    }

    /**
     * Marks the session as unwanted, announces unavailable presence right away, then on the
     * per-user scheduler closes the socket, clears the manager and tells the listener whether the
     * socket ended down.
     */
    public void disconnect(LTCallbackResultListener<Boolean> listener) {
        canConnect = false;

        // Presence is sent on the calling thread before the scheduled close, while the socket may
        // still be open.
        if (connectionManager != null) {
            connectionManager.sendPresence(Presence.Type.unavailable);
        }

        Observable
                .create(
                emitter -> {
                    if (imUser == null) {
                        LTLog.e(TAG, getIMUserID() + " connection state(disconnect): error, imUser is null");

                        if (listener != null) {
                            listener.onError(new LTErrorInfo(LTErrorInfo.ErrorCode.NOT_INITIALIZED, "connectionUser is null"));
                        }

                        emitter.onComplete();

                        return;
                    }
                    // Logged before closing so the log shows the state change.
                    ConnectionStatusType lastStatus = getConnectionStatus();
                    LTLog.i(TAG, getIMUserID() + " connection state(disconnect): start, " + lastStatus.toString());
                    if (connectionManager != null) {

                        connectionManager.disconnect();

                        ConnectionStatusType status = getConnectionStatus();
                        LTLog.i(TAG, getIMUserID() + " connection state(disconnect): complete, " + status.toString());
                        // True only for DISCONNECTED or INITIALIZED after the close; e.g. a socket
                        // still connected after disconnect reads CONNECTED and gives false.
                        if (listener != null)
                            listener.onResult(status == ConnectionStatusType.DISCONNECTED || status == ConnectionStatusType.INITIALIZED);

                        // Dropping the manager makes the next connect or send build a fresh one.
                        connectionManager = null;

                    } else {

                        if (listener != null)
                            listener.onResult(true);
                    }

                    // The manager listener is told about the disconnect in both branches.
                    onDisconnected();

                    emitter.onComplete();

                }
        )
                .subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(getIMUserIDString()))
                .doOnError(
                        throwable -> {
                            LTLog.e(TAG, getIMUserID() + " disconnect: " + throwable);
                            if (listener != null)
                                listener.onError(LTErrorInfo.getIMException(throwable));
                        })
                .subscribe();
    }

    /**
     * Only an authenticated socket counts; a connected but unauthenticated one returns false.
     */
    public boolean isConnected() {

        return (getConnectionStatus() == ConnectionStatusType.ONLINE);
    }

    /**
     * Sends an IQ query built from the manager's identity and turns the reply into T via
     * QueryPacketResponse; it is always a direct send with no resender wait and with echo blocking
     * on.
     */
    public <T extends LTIQResponse> void sendQuery(IQ.Type type, String command, String transID,
            Map<String, Object> params, long timeoutInSeconds, int retryTimes,
            LTCallbackResultListener<T> listener) {

        if (connectionManager != null) {
            LTLog.d(TAG, LTIMManager.this.getIMUserID() + " sendQuery LTRequest: userID: " + connectionManager.getUserID() + ", transID: " + transID);
        }

        try {
            LTErrorInfo error = checkConnection();
            if (error != null) {
                if (listener != null)
                    listener.onError(error);
                return;
            }

            // Identity comes from the connection manager rather than imUser, so it matches the
            // socket's own credentials.
            IQ stanza = new QueryPacketRequest()
                    .setBrandID(connectionManager.getBrandID())
                    .setUserID(connectionManager.getUserID())
                    .setDomain(connectionManager.getDomain())
                    .setUserResource(connectionManager.getUserResource())
                    .setTransID(transID)
                    .setCommand(command)
                    .setParams(params)
                    .build();

            stanza.setType(type);

            // The maximum wait of 0 selects the direct sendStanza path in sendPacket.
            sendPacket(stanza, new LTCallbackResultListener<Stanza>() {
                @Override
                public void onResult(Stanza stanza) {

                    if (connectionManager != null) {
                        LTLog.d(TAG, LTIMManager.this.getIMUserID() + " sendQuery onNext: userID: " + connectionManager.getUserID() + ", transID: " + transID);
                    }

                    // The reply stanza is expected to be a QueryPacketResponse, which converts
                    // itself and calls the listener.
                    QueryPacketResponse response = (QueryPacketResponse) stanza;
                    response.toQueryResult(listener);

                }

                @Override
                public void onError(LTErrorInfo error) {
                    if (listener != null)
                        listener.onError(error);
                }
            }, timeoutInSeconds, 0, true);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onError(LTErrorInfo.getIMException(e));
        }

    }

    /**
     * Streaming variant of the query: skips sendPacket, registers a streaming packet with the
     * resender and sends via sendStanzaForObserver, so replies reach the observer listener and
     * streamingComplete.
     */
    public <T extends LTIQResponse> void sendQuery(IQ.Type type, String command, String transID,
            Map<String, Object> params, StreamingComplete streamingComplete, long timeoutInSeconds,
            int maxWaitSeconds, LTCallbackObserverListener obServerListener) {

        // Checked outside the try block, so an exception thrown by checkConnection itself is not
        // caught here.
        LTErrorInfo error = this.checkConnection();
        if (error != null) {
            if (obServerListener != null)
                obServerListener.onError(error);
            return;
        }

        try {
            IQ stanza = new QueryPacketRequest()
                    .setBrandID(connectionManager.getBrandID())
                    .setUserID(connectionManager.getUserID())
                    .setDomain(connectionManager.getDomain())
                    .setUserResource(connectionManager.getUserResource())
                    .setTransID(transID)
                    .setCommand(command)
                    .setParams(params)
                    .build();

            stanza.setType(type);

            // The streaming packet is registered before the stanza goes out.
            StreamingResponsePacket streamingPacket = packetResender.startStramingPacket(stanza, timeoutInSeconds,
                    maxWaitSeconds, obServerListener, streamingComplete);

            // No block ID is added here, unlike the sendPacket path.
            connectionManager.sendStanzaForObserver(stanza, streamingPacket, timeoutInSeconds, obServerListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (obServerListener != null)
                obServerListener.onError(LTErrorInfo.getIMException(e));
            return;
        }

    }

    /**
     * Service requests always go to the bare JID service@domain, with ID, body, timeouts and echo
     * flag taken from the request.
     */
    public <T extends LTIMResponse> void sendMessagePacket(Message.Type type, MessageRequestAbstract request,
            LTCallbackResultListener<T> listener) {

        Jid to = toJid("service", null);
        sendMessagePacket(type, request.getTransID(), request.toJsonString(), to, request.getTimeoutSeconds(),
                request.getMaxWaitSeconds(), request.isBlock(), listener);
    }

    /**
     * Chat messages go to the request's user, as a full JID when it names a resource.
     */
    public <T extends LTIMResponse> void sendChatMessagePacket(SendChatMessageRequest request,
            LTCallbackResultListener<T> listener) {

        Jid to = toJid(request.getUserID(), request.getResource());
        sendMessagePacket(Message.Type.chat, request.getTransID(), request.getBody(), to,
                request.getTimeoutSeconds(), request.getMaxWaitSeconds(), request.isBlock(), listener);
    }

    /**
     * Streaming variant for message stanzas to service@domain; replies reach the observer through
     * the streaming packet registered with the resender.
     */
    public void sendMessagePacket(Message.Type messageType, String transID, String content,
            StreamingComplete streamingComplete, long timeoutInSeconds, int maxWaitSeconds,
            LTCallbackObserverListener<?> obServerListener) {

        try {
            LTErrorInfo error = this.checkConnection();
            if (error != null) {
                if (obServerListener != null)
                    obServerListener.onError(error);
                return;
            }

            String userID = imUser.getUserID();

            Message stanza = new Message();

            stanza.setType(messageType);
            stanza.setDeveloperID(imUser.getBrandID());

            // The sender's full JID uses the manager's current resource.
            EntityFullJid from = JidCreate.entityFullFrom(userID, imUser.getDomain(), connectionManager.getUserResource());

            EntityBareJid to = JidCreate.entityBareFrom("service@" + imUser.getDomain());

            stanza.setFrom(from);
            stanza.setTo(to);
            // Unlike the non-streaming path, no UUID is made when transID is empty.
            stanza.setStanzaId(transID);
            stanza.setBody(content);

            // Registered before sending, as in the streaming query.
            StreamingResponsePacket streamingPacket = packetResender.startStramingPacket(stanza, timeoutInSeconds,
                    maxWaitSeconds, obServerListener, streamingComplete);

            connectionManager.sendMessagePacketForObserver(stanza, streamingPacket, timeoutInSeconds, obServerListener);
        } catch (Exception e) {
            if (obServerListener != null) {
                try {
                    obServerListener.onError(LTErrorInfo.getIMException(e));
                } catch (Exception e2) {
                    LTLog.e(getIMUserID() + " sendMessagePacket exception " + e2.toString());
                }
            }

        }
    }

    /**
     * Delegates the removal decision for this transaction ID to the resender.
     */
    public void checkToRemoveSendindPacketJob(String transactionId) {
        packetResender.checkToRemoveSendindPacketJob(transactionId);
    }

    /**
     * Returns the field when set, otherwise a new helper bound to this manager.
     */
    public LTChannelHelper getChannelHelper() {
        return channelHelper == null ? new LTChannelHelper(this) : channelHelper;
    }

    public LTMessageHelper getMessageHelper() {
        return messageHelper == null ? new LTMessageHelper(this) : messageHelper;
    }

    public LTUserHelper getUserHelper() {
        return userHelper == null ? new LTUserHelper(this) : userHelper;
    }

    public LTMeetHelper getMeetHelper() {
        return meetHelperAPI == null ? new LTMeetHelper(this) : meetHelperAPI;
    }

    /**
     * Cold Observable: each subscription fetches a token, then makes one HTTP request and emits
     * its single map followed by completion; token or request errors end it with onError.
     */
    public Observable<Map<String, Object>> sendIMHttpClientRequest(String actId, Map<String, Object> params) {
        return Observable
                .create(
                        emitter
                                -> getToken(new LTCallbackResultListener<String>() {
                                    @Override
                                    public void onResult(String data) {
                                        // The token itself is not passed on; getToken only has to
                                        // succeed before the request is made.
                                        getIMHttpClientHelper()
                                                .getIMService()
                                                .request(actId, params)
                                                .doOnNext(
                                                        map -> {
                                                            emitter.onNext(map);
                                                            emitter.onComplete();
                                                        })
                                                .doOnError(
                                                        throwable -> {
                                                            emitter.onError(throwable);
                                                        })
                                                // the error went to the emitter: not an undelivered one
                                                .subscribe(map -> { }, throwable -> { });
                                    }

                                    @Override
                                    public void onError(LTErrorInfo error) {
                                        emitter.onError(error);
                                    }
                                }));
    }

    public Boolean getCanConnect() {
        return canConnect;
    }

    /**
     * Bracketed ID for log prefixes, "[null]" when there is no user.
     */
    public String getIMUserID() {
        String userId = "[null]";
        if (imUser != null) {
            userId = imUser.getUserID();
            userId = "[" + userId + "]";
        }
        return userId;
    }

    /**
     * Raw user ID, or empty without a user; used as the key for the per-user scheduler.
     */
    public String getIMUserIDString() {
        String userId;
        if (imUser != null) {
            userId = imUser.getUserID();
        } else {
            userId = "";
        }
        return userId;
    }

    /**
     * Empty string when the manager was cleared by disconnect.
     */
    public String getIMResource() {
        if (connectionManager == null)
            return "";

        return connectionManager.getUserResource();
    }

    /**
     * Receives socket events from ConnectionManager: attaches the packet receiver, sets up
     * automatic reconnection after login, reports state to the manager listener and recovers from
     * closes and auth failures.
     */
    public class IMConnectionListener implements LTConnectionListener {
        /**
         * Attaches the receiver as soon as the socket connects, before login.
         */
        @Override
        public void connected(XMPPConnection xmppConnection) {
            try {
                LTLog.i(TAG, getIMUserID() + " connection state(notified): connected");
                if (packetReceiver != null && packetReceiverFilter != null && connectionManager != null) {
                    connectionManager.getConnection().addAsyncStanzaListener(packetReceiver, packetReceiverFilter);
                }
            } catch (Exception e) {
                LTLog.e(TAG, getIMUserID() + " IMConnectionListener connected exception " + e.toString());
            }

        }

        /**
         * Ignores the event when the logged-in user or manager identity is missing; otherwise sets
         * up reconnection, attaches the receiver and reports connected.
         */
        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean b) {
            try {
                if ((xmppConnection.getUser() == null) || (connectionManager == null)
                        || (connectionManager.getUserID() == null)) {
                    LTLog.e(TAG, getIMUserID() + " authenticated but xmppConnection's user is null");
                    return;
                }

                // Smack's ReconnectionManager for this socket is set to retry automatically with a
                // fixed 10-second delay and to notify the connection manager.
                ReconnectionManager reconnectionManager = ReconnectionManager
                        .getInstanceFor(connectionManager.getConnection());
                reconnectionManager.enableAutomaticReconnection();
                reconnectionManager.setFixedDelay(10);
                reconnectionManager.addReconnectionListener(connectionManager);

                LTLog.i(TAG, getIMUserID() + " connection state(notified): authenticated");

                XMPPTCPConnection xmpptcpConnection = connectionManager.getConnection();
                // Added again after login with the same filter, so the receiver is in place for
                // the authenticated stream.
                xmpptcpConnection.addAsyncStanzaListener(packetReceiver, packetReceiverFilter);

                onConnected();
            } catch (Exception e) {
                LTLog.e(TAG, getIMUserID() + " authenticated exception " + e.toString());
            }
        }

        /**
         * A normal close only reports the disconnect; no reconnect is attempted here.
         */
        @Override
        public void connectionClosed() {
            try {
                LTLog.i(TAG, getIMUserID() + " connection state(notified): connectionClosed");
                onDisconnected();
                if (connectionManager == null) {
                    LTLog.i(TAG, getIMUserID() + " connectionManager is null");
                }

            } catch (Exception e) {
                LTLog.e(TAG, getIMUserID() + " connectionClosed exception " + e.toString());
            }
        }

        /**
         * On an error close, runs a full disconnect and then reconnects if a connection was wanted
         * and the device has internet.
         */
        @Override
        public void connectionClosedOnError(final Exception e) {
            try {
                // Captured before disconnect, which sets canConnect to false; the reconnect
                // decision needs the value from before the close.
                final boolean lastCanConnect = canConnect;
                LTLog.e(TAG, getIMUserID() + " lastCanConnect: " + lastCanConnect + ", connection state(notified): connectionClosedOnError - " + e.toString());
                disconnect(new LTCallbackResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {

                        if (lastCanConnect && NetWorkUtil.haveInternet()) {
                            // A stream error also rebuilds the manager if needed and reinitialises
                            // its socket with init(true) before connect runs.
                            if (e instanceof XMPPException.StreamErrorException) {

                                if (connectionManager == null) {
                                    LTLog.i(TAG, getIMUserID() + " connection state(connect): new connectionManager");
                                    connectionManager = new ConnectionManager(context, imUser, IMConnectionListener.this, LTIMManager.this);
                                }

                                connectionManager.init(true);
                            }

                            connect(null);
                        }

                    }

                    @Override
                    public void onError(LTErrorInfo error) {
                        LTLog.e(TAG, LTIMManager.this.getIMUserID() + " connection state(notified): connectionClosed error : " + error.getErrorMessage());
                    }
                });
            } catch (Exception e2) {
                LTLog.e(TAG, getIMUserID() + " connectionClosedOnError exception " + e2.toString());
            }
        }

        /**
         * Refreshes and stores a new token; no reconnect is started here, and only a failed
         * refresh reports the user as disconnected.
         */
        @Override
        public void authorizedFail() {
            getUserToken(new LTCallbackResultListener<String>() {

                @Override
                public void onResult(String data) {
                    LTLog.e(TAG, getIMUserID() + " authorizedFail getUserToken onComplete");
                }

                @Override
                public void onError(LTErrorInfo error) {

                    LTLog.e(TAG, LTIMManager.this.getIMUserID() + " authorizedFail onError " + error.toString());
                    onDisconnected();
                }

            });

        }

    }
}
