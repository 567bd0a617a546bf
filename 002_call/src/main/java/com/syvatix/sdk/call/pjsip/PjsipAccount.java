/*
 * Wraps one pjsua2 Account for one user. register builds the account on the first call and
 * re-registers on later calls. sendIM sends out-of-dialog MESSAGEs to the domain.
 * setupOutgoingCall sends an INVITE carrying the call's data as headers. On the incoming side,
 * onIncomingCall stores each INVITE's pjsua call id under the SDK call ID from its header.
 * setupIncomingCall later takes that id to build the PjsipCall and ring it, so the INVITE must
 * arrive before the setup. Registration results, INVITE arrivals and MESSAGE bodies all go to the
 * single SipAccountStateListener.
 */
package com.syvatix.sdk.call.pjsip;

import com.google.common.base.Strings;
import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.core.LTCallInfo;
import com.syvatix.sdk.call.sip.SipAccountStateListener;
import com.syvatix.sdk.call.sip.SipCallStateListener;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.Buddy;
import org.pjsip.pjsua2.BuddyConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.pjsip_status_code;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One user's SIP account: sip:callAccountID@callDomain, registered over the TLS transport with a
 * digest password. An INVITE names the SDK's call ID in the X-LT-CallID header (the SIP Call-ID is
 * the stack's own); it waits here until the call with that ID sets up its incoming leg.
 */
public class PjsipAccount extends Account {

    private static final String TAG = PjsipAccount.class.getSimpleName();

    /**
     * Written by setupOutgoingCall and read back by onIncomingCall, which matches the name without
     * regard to case.
     */
    static final String HEADER_CALL_ID = "X-LT-CallID";

    private final LTCallInfo ltCallInfo;
    private final SipAccountStateListener listener;
    /**
     * Maps the SDK call ID to the pjsua call id of an INVITE that has no PjsipCall yet. It is a
     * ConcurrentHashMap, so the put in onIncomingCall and the remove in setupIncomingCall need no
     * outer lock. A second INVITE with the same ID replaces the first.
     */
    private final Map<String, Integer> invites = new ConcurrentHashMap<>();
    /**
     * Makes sure create runs once. It is set only after create returns, so a create that throws is
     * tried again on the next register.
     */
    private boolean created;
    /**
     * A Buddy for sip:domain, made on the first sendIM and reused for every later MESSAGE.
     */
    private Buddy server;

    public PjsipAccount(LTCallInfo ltCallInfo, SipAccountStateListener listener) {
        this.ltCallInfo = ltCallInfo;
        this.listener = listener;
    }

    /**
     * The first call creates the account, which registers at once; later calls register again.
     */
    public void register() throws Exception {
        if (created) {
            setRegistration(true);
            return;
        }
        AccountConfig config = new AccountConfig();
        // With account ID u and domain d, the identity is sip:u@d and the registrar is
        // sip:d;transport=tls.
        config.setIdUri("sip:" + ltCallInfo.getCallAccountID() + "@" + ltCallInfo.getCallDomain());
        config.getRegConfig().setRegistrarUri("sip:" + ltCallInfo.getCallDomain() + ";transport=tls");
        // Realm "*" answers a challenge from any realm. The username is the account ID, and data
        // type 0 is pjsua's plain-password form.
        config.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", ltCallInfo.getCallAccountID(), 0, ltCallInfo.getCallAccountPassword()));
        // Uses the transport PjsipImpl already created, so the library must be running before the
        // first register.
        config.getSipConfig().setTransportId(PjsipImpl.getInstance().getTransportID());
        create(config);
        created = true;
    }

    /**
     * Sends a MESSAGE out of any dialog to the SIP server of the account.
     */
    public void sendIM(String message) throws Exception {
        if (server == null) {
            BuddyConfig config = new BuddyConfig();
            config.setUri("sip:" + ltCallInfo.getCallDomain());
            server = new Buddy();
            server.create(this, config);
        }
        // The body is sent as given; the content type only labels it as JSON.
        SendInstantMessageParam prm = new SendInstantMessageParam();
        prm.setContentType("application/json");
        prm.setContent(message);
        server.sendInstantMessage(prm);
    }

    /**
     * INVITEs the peer (by device ID, user ID, semiUID or phone number, per the account type) with
     * the call's data in extra headers.
     */
    public PjsipCall setupOutgoingCall(LTCallInfo callInfo, SipCallStateListener callListener) throws Exception {
        // -1 is pjsua's invalid call id, which makes this a new outgoing call rather than one
        // bound to a received INVITE.
        PjsipCall call = new PjsipCall(this, -1, callInfo, callListener);
        CallOpParam prm = new CallOpParam(true);
        SipHeaderVector headers = prm.getTxOption().getHeaders();
        // addHeader drops null or empty values, so a field the call info lacks sends no header at
        // all.
        addHeader(headers, HEADER_CALL_ID, callInfo.getCallID());
        // Always sent, because String.valueOf of an int is never empty.
        addHeader(headers, "X-LT-AccountType", String.valueOf(callInfo.getAccountType()));
        addHeader(headers, "X-LT-BrandID", callInfo.getBrandID());
        addHeader(headers, "X-LT-ISRCode", callInfo.getISRCode());
        addHeader(headers, "X-LT-CalleeUserID", callInfo.getCalleeUserID());
        addHeader(headers, "X-LT-DIDNumber", callInfo.getDIDNumber());
        addHeader(headers, "X-LT-ExtInfo", callInfo.getExtInfo());
        call.makeCall("sip:" + callInfo.getPeerAccountID() + "@" + callInfo.getCallDomain(), prm);
        return call;
    }

    /**
     * Takes the waiting INVITE of the call and lets it ring; throws when none came yet.
     */
    public PjsipCall setupIncomingCall(LTCallInfo callInfo, SipCallStateListener callListener) throws Exception {
        // remove, not get, so each stored INVITE is used once; a second setup for the same ID
        // throws.
        Integer callId = invites.remove(callInfo.getCallID());
        if (callId == null) {
            throw new Exception("no INVITE for call " + callInfo.getCallID());
        }
        PjsipCall call = new PjsipCall(this, callId, callInfo, callListener);
        call.ring();
        return call;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        LTCallLog.d(TAG, "onRegState " + ltCallInfo.getCallAccountID() + " code " + prm.getCode() + " expiration " + prm.getExpiration());
        // Any 2xx counts as success, e.g. 200 / 100 == 2.
        if (prm.getCode() / 100 == 2) {
            // 2xx with expiration 0 is the answer to an unregistration.
            if (prm.getExpiration() > 0) {
                listener.onRegistrationState(LTCallStatusCode.OK);
            }
        } else if (prm.getCode() == pjsip_status_code.PJSIP_SC_FORBIDDEN) {
            // A 403 means the credentials were refused.
            listener.onRegistrationState(LTCallStatusCode.REGISTER_FORBIDDEN);
        } else {
            // Every other result, e.g. 408 or 503, is reported as the network being unreachable.
            listener.onRegistrationState(LTCallStatusCode.REGISTER_NETWORK_UNREACHABLE);
        }
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        // The header is read from the raw message text, because pjsua gives the received INVITE
        // only as its whole text here.
        String callID = header(prm.getRdata().getWholeMsg(), HEADER_CALL_ID);
        LTCallLog.d(TAG, "onIncomingCall " + callID);
        // An INVITE without the header is neither stored nor reported.
        if (callID != null) {
            // Stored before the listener is told, so a listener that sets up the incoming leg at
            // once finds the INVITE.
            invites.put(callID, prm.getCallId());
            listener.onRecvSipInvite(callID);
        }
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        // The MESSAGE body is passed on unparsed.
        listener.onRecvInstantMessage(prm.getMsgBody());
    }

    private static void addHeader(SipHeaderVector headers, String name, String value) {
        if (!Strings.isNullOrEmpty(value)) {
            SipHeader header = new SipHeader();
            header.setHName(name);
            header.setHValue(value);
            headers.add(header);
        }
    }

    private static String header(String message, String name) {
        // Scans the message line by line on CRLF; the first line whose trimmed name matches wins,
        // e.g. "x-lt-callid: abc " gives "abc".
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            // colon > 0 skips lines that have no name before the colon.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
