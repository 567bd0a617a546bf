// Part of the pjsua2 stand-in (org.pjsip.pjsua2), no pjsua2 counterpart: the in-process SIP switch
// that stands in for the SIP server and the far ends, driven by tests.
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accounts register here (200 unless a test sets a code or a password), a call to a registered
 * user (the user part of the target URI) arrives there as an incoming call, and a call to anyone
 * else ends with 404. Every callback into Account/Call subclasses runs on the one "pjsip" thread.
 */
public final class Switch {

    /** One SIP MESSAGE that went through the switch; callId is the dialog's Call-ID, null out of dialog. */
    public static final class Message {
        public final String from, to, body, callId;

        Message(String from, String to, String body, String callId) {
            this.from = from; this.to = to; this.body = body; this.callId = callId;
        }

        @Override
        public String toString() {
            return from + " -> " + to + (callId == null ? "" : " [" + callId + "]") + ": " + body;
        }
    }

    /** A switch-side account: answers each incoming call with 180, then with answerCode (0 keeps ringing). */
    static final class Peer extends Account {
        private final int answerCode;

        Peer(String user, int answerCode) {
            this.answerCode = answerCode;
            idUri = "sip:" + user;
        }

        @Override
        public void onIncomingCall(OnIncomingCallParam prm) {
            try {
                Call call = new Call(this, prm.getCallId());
                CallOpParam op = new CallOpParam();
                op.setStatusCode(180);
                call.answer(op);
                if (answerCode != 0) {
                    op.setStatusCode(answerCode);
                    call.answer(op);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static volatile Thread thread;
    private static final ScheduledExecutorService PJSIP = Executors.newSingleThreadScheduledExecutor(r -> {
        thread = new Thread(r, "pjsip");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger ids = new AtomicInteger();
    static final Map<String, Account> registered = new ConcurrentHashMap<>();
    /** Incoming call id handed to onIncomingCall -> the calling leg, until the callee builds its Call. */
    static final Map<Integer, Call> pending = new ConcurrentHashMap<>();
    /** Injected calls whose target has not registered yet. */
    static final List<Call> waiting = new CopyOnWriteArrayList<>();
    static final List<Call> live = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> regCodes = new ConcurrentHashMap<>();
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final List<Message> messages = new CopyOnWriteArrayList<>();
    private static final Map<String, StringBuilder> dtmf = new ConcurrentHashMap<>();
    private static volatile long regDelayMs;
    static volatile boolean mediaFlowing = true;
    static volatile Endpoint endpoint;

    private Switch() {
    }

    // ---- test API ----

    /** REGISTER of user (or of everyone, user "*") is answered with code; 0 removes the rule. */
    public static void setRegistrationCode(String user, int code) {
        if (code == 0) regCodes.remove(user); else regCodes.put(user, code);
    }

    /** REGISTER of user is answered 403 unless its digest password is this one; null removes it. */
    public static void setPassword(String user, String password) {
        if (password == null) passwords.remove(user); else passwords.put(user, password);
    }

    /** Delay before each REGISTER is answered. */
    public static void setRegistrationDelay(long ms) {
        regDelayMs = ms;
    }

    /** Whether calls confirmed from now on carry RTP (stream statistics grow); default true. */
    public static void setMediaFlowing(boolean flowing) {
        mediaFlowing = flowing;
    }

    public static boolean isRegistered(String user) {
        return registered.containsKey(user);
    }

    /** Registers a far-end user that answers every call with 180 and then answerCode (0: keeps ringing). */
    public static Account addPeer(String user, int answerCode) {
        Peer peer = new Peer(user, answerCode);
        registered.put(user, peer);
        return peer;
    }

    /**
     * A call from outside (fromUri) to toUri with SIP Call-ID callId and extra headers (may be null).
     * It is offered to the account registered as the user of toUri, or as soon as that user registers.
     * The returned Call is the far end: answer, hang up, hold, DTMF and MESSAGE work on it.
     */
    public static Call injectCall(String fromUri, String toUri, String callId, Map<String, String> headers) {
        SipHeaderVector hdrs = new SipHeaderVector();
        if (headers != null) {
            headers.forEach((name, value) -> hdrs.add(new SipHeader(name, value)));
        }
        Call call = new Call(null);
        call.start(fromUri, toUri, callId, hdrs);
        post(() -> {
            Account acc = registered.get(user(toUri));
            if (acc == null) waiting.add(call); else invite(call, acc);
        });
        return call;
    }

    /** An out-of-dialog MESSAGE from outside to the account registered as the user of toUri. */
    public static boolean sendMessage(String fromUri, String toUri, String body) {
        if (!registered.containsKey(user(toUri))) return false;
        SendInstantMessageParam prm = new SendInstantMessageParam();
        prm.setContent(body);
        deliver(fromUri, toUri, null, prm, null);
        return true;
    }

    /** Live (not yet disconnected) calls whose local party is user: SDK calls, peers, injected callers. */
    public static List<Call> getCalls(String user) {
        List<Call> calls = new ArrayList<>();
        for (Call call : live) {
            if (user.equals(user(call.localUri))) calls.add(call);
        }
        return calls;
    }

    /** Answers every ringing incoming call of user with code; returns how many. */
    public static int answer(String user, int code) {
        return each(user, code, true);
    }

    /** Hangs up every live call of user (e.g. the remote side: a peer or an injected caller). */
    public static int hangup(String user, int code) {
        return each(user, code, false);
    }

    /** Every MESSAGE sent through the switch, in order. */
    public static List<Message> getMessages() {
        return new ArrayList<>(messages);
    }

    /** The DTMF digits dialed so far by calls of user. */
    public static String getDtmf(String user) {
        StringBuilder digits = dtmf.get(user);
        return digits == null ? "" : digits.toString();
    }

    /** The endpoint last created (its audDevManager() holds the sound device media). */
    public static Endpoint getEndpoint() {
        return endpoint;
    }

    /** Hands a log line to the LogWriter of the running endpoint, on the pjsip thread. */
    public static void log(String msg) {
        post(() -> {
            Endpoint ep = endpoint;
            LogWriter writer = ep == null || ep.config == null ? null : ep.config.getLogConfig().getWriter();
            if (writer != null) writer.write(new LogEntry(4, msg));
        });
    }

    /** Waits until the pjsip thread has run everything posted before this call (not delayed work). */
    public static void flush() {
        try {
            PJSIP.submit(() -> { }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Forgets rules, records, peers and waiting injected calls (not the SDK's accounts and calls). */
    public static void reset() {
        regCodes.clear();
        passwords.clear();
        messages.clear();
        dtmf.clear();
        waiting.clear();
        regDelayMs = 0;
        mediaFlowing = true;
        registered.values().removeIf(acc -> acc instanceof Peer);
    }

    public static boolean isPjsipThread() {
        return Thread.currentThread() == thread;
    }

    // ---- used by the stand-in classes ----

    static int nextId() {
        return ids.getAndIncrement();
    }

    static void post(Runnable job) {
        PJSIP.execute(() -> fire(job));
    }

    static void fire(Runnable callback) {
        try {
            callback.run();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static void register(Account acc, boolean on) {
        PJSIP.schedule(() -> fire(() -> {
            if (acc.deleted) return;
            String user = user(acc.idUri);
            int code = on ? registrationCode(user, acc.cfg) : 200;
            boolean ok = on && code / 100 == 2;
            if (ok) registered.put(user, acc); else registered.remove(user, acc);
            OnRegStateParam prm = new OnRegStateParam();
            prm.setCode(code);
            prm.setReason(reason(code));
            prm.setExpiration(ok ? acc.cfg.getRegConfig().getTimeoutSec() : 0);
            fire(() -> acc.onRegState(prm));
            if (!ok) return;
            for (Call call : waiting) {
                if (user.equals(user(call.remoteUri)) && waiting.remove(call)) invite(call, acc);
            }
        }), regDelayMs, TimeUnit.MILLISECONDS);
    }

    private static int registrationCode(String user, AccountConfig cfg) {
        Integer code = regCodes.containsKey(user) ? regCodes.get(user) : regCodes.get("*");
        if (code != null) return code;
        String password = passwords.get(user);
        if (password == null) return 200;
        // The password is compared in plain text with the AuthCredInfo data, and a wrong one gets
        // 403 at once. A real registrar first challenges with 401 and then checks a digest
        // response, which pjsua2 builds from these credentials.
        for (AuthCredInfo cred : cfg.getSipConfig().getAuthCreds()) {
            if (password.equals(cred.getData())) return 200;
        }
        return 403;
    }

    /** Re-registers the SDK's registered accounts (after an IP change). */
    static void reregister() {
        for (Account acc : registered.values()) {
            if (!(acc instanceof Peer)) register(acc, true);
        }
    }

    /** libDestroy: the SDK's accounts are gone and its calls end (the far ends hear it). */
    static void destroy() {
        registered.values().removeIf(acc -> {
            if (acc instanceof Peer) return false;
            acc.deleted = true;
            return true;
        });
        for (Call call : live) {
            if (call.acc != null && !(call.acc instanceof Peer)) call.delete();
        }
    }

    /** On the pjsip thread: routes an outgoing call to the registered target, else 404. */
    static void route(Call caller) {
        Account acc = registered.get(user(caller.remoteUri));
        if (acc == null) set(caller, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 404); else invite(caller, acc);
    }

    private static void invite(Call caller, Account acc) {
        if (caller.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || acc.deleted) return;
        OnIncomingCallParam prm = new OnIncomingCallParam();
        prm.setCallId(nextId());
        prm.setRdata(new SipRxData("INVITE", caller.inviteMsg));
        pending.put(prm.getCallId(), caller);
        fire(() -> acc.onIncomingCall(prm));
    }

    /** Records a MESSAGE and hands it to the peer leg (in dialog) or to the registered user of to. */
    static void deliver(String from, String to, String callId, SendInstantMessageParam msg, Call peer) {
        messages.add(new Message(from, to, msg.getContent(), callId));
        OnInstantMessageParam prm = new OnInstantMessageParam();
        prm.setFromUri(from);
        prm.setToUri(to);
        prm.setContactUri(from);
        prm.setContentType(msg.getContentType());
        prm.setMsgBody(msg.getContent());
        prm.setRdata(new SipRxData("MESSAGE", sipMessage("MESSAGE", to, from,
                callId == null ? UUID.randomUUID().toString() : callId,
                msg.getTxOption().getHeaders(), msg.getContentType(), msg.getContent())));
        post(() -> {
            if (peer != null) {
                if (!peer.deleted) peer.onInstantMessage(prm);
                return;
            }
            Account acc = registered.get(user(to));
            if (acc != null && !acc.deleted) acc.onInstantMessage(prm);
        });
    }

    static void recordDtmf(String user, String digits) {
        dtmf.computeIfAbsent(user, u -> new StringBuilder()).append(digits);
    }

    /**
     * On the pjsip thread: moves a leg to a state with a status code and calls its onCallState
     * (and onCallMediaState when confirmed). False if the leg had already ended.
     */
    static boolean set(Call call, int state, int code) {
        synchronized (Switch.class) {
            if (call == null || call.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) return false;
            call.state = state;
            call.code = code;
            call.reason = reason(code);
            if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                call.confirmedAt = System.currentTimeMillis();
                call.rtp = mediaFlowing;
                call.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
            } else if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                call.endedAt = System.currentTimeMillis();
                call.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
                live.remove(call);
                waiting.remove(call);
                pending.values().remove(call);
            }
        }
        if (!call.deleted) {
            fire(() -> call.onCallState(new OnCallStateParam()));
            if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                fire(() -> call.onCallMediaState(new OnCallMediaStateParam()));
            }
        }
        return true;
    }

    private static int each(String user, int code, boolean answer) {
        List<Call> calls = getCalls(user);
        int n = 0;
        for (Call call : calls) {
            CallOpParam op = new CallOpParam();
            op.setStatusCode(code);
            try {
                if (!answer) call.hangup(op);
                else if (!call.caller && call.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) call.answer(op);
                else continue;
                n++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return n;
    }

    static String user(String uri) {
        if (uri == null) return "";
        String s = uri.substring(uri.indexOf('<') + 1).replaceFirst("^sips?:", "");
        int at = s.indexOf('@');
        return (at >= 0 ? s.substring(0, at) : s).split("[;>]")[0];
    }

    static String reason(int code) {
        switch (code) {
            case 180: return "Ringing";
            case 183: return "Session Progress";
            case 200: return "OK";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 408: return "Request Timeout";
            case 480: return "Temporarily Unavailable";
            case 486: return "Busy Here";
            case 487: return "Request Terminated";
            case 500: return "Server Internal Error";
            case 503: return "Service Unavailable";
            case 603: return "Decline";
            default: return "Status " + code;
        }
    }

    /** A SIP-like request text: request line, From, To, Call-ID, CSeq, the extra headers, body. */
    static String sipMessage(String method, String to, String from, String callId, List<SipHeader> headers,
                             String contentType, String body) {
        // The text has no Via or Max-Forwards header, both of which every SIP request carries
        // under RFC 3261. A request that pjsua2 receives therefore shows more headers than this.
        StringBuilder msg = new StringBuilder(method).append(' ').append(addr(to)).append(" SIP/2.0\r\n")
                .append("From: <").append(addr(from)).append(">;tag=").append(nextId()).append("\r\n")
                .append("To: <").append(addr(to)).append(">\r\n")
                .append("Call-ID: ").append(callId).append("\r\n")
                .append("CSeq: 1 ").append(method).append("\r\n");
        for (SipHeader header : headers) {
            msg.append(header.getHName()).append(": ").append(header.getHValue()).append("\r\n");
        }
        if (body != null && !body.isEmpty()) msg.append("Content-Type: ").append(contentType).append("\r\n");
        int length = body == null ? 0 : body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
        return msg.append("Content-Length: ").append(length).append("\r\n\r\n").append(body == null ? "" : body)
                .toString();
    }

    private static String addr(String uri) {
        int lt = uri.indexOf('<');
        return lt < 0 ? uri : uri.substring(lt + 1, uri.indexOf('>', lt) < 0 ? uri.length() : uri.indexOf('>', lt));
    }
}
