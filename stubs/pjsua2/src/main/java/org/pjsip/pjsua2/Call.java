// Stand-in for pjsua2's org.pjsip.pjsua2.Call: one leg of a call through the in-process Switch.
package org.pjsip.pjsua2;

import java.util.UUID;

/**
 * Subclassed by the app for its callbacks, which come on the switch's "pjsip" thread. Operations
 * take effect on that thread, so states change after the method returns, as in pjsua2.
 */
public class Call {
    private static final String[] STATE_TEXT =
            {"NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNECTED"};

    final Account acc;
    volatile int id = -1;
    volatile int state;
    volatile int code;
    volatile int media;
    volatile String reason = "";
    String localUri = "";
    String remoteUri = "";
    String callId = "";
    String inviteMsg = "";
    volatile Call peer;
    volatile boolean caller;
    volatile boolean deleted;
    volatile boolean rtp;
    volatile long confirmedAt;
    volatile long endedAt;
    private final AudioMedia audio = new AudioMedia();
    private final StringBuilder dtmfReceived = new StringBuilder();

    public Call(Account acc) {
        this(acc, -1);
    }

    /** With the id from OnIncomingCallParam this becomes the incoming leg of that call. */
    public Call(Account acc, int callId) {
        this.acc = acc;
        this.id = callId;
        synchronized (Switch.class) {
            Call from = callId < 0 ? null : Switch.pending.remove(callId);
            if (from == null) return;
            peer = from;
            from.peer = this;
            localUri = from.remoteUri;
            remoteUri = from.localUri;
            this.callId = from.callId;
            inviteMsg = from.inviteMsg;
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            Switch.live.add(this);
        }
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_NULL) throw new Exception("Call already in use");
        if (acc == null || acc.deleted) throw new Exception("Invalid account");
        start(acc.idUri, dstUri, UUID.randomUUID().toString(), prm.getTxOption().getHeaders());
        Switch.post(() -> {
            if (!deleted) Switch.fire(() -> onCallState(new OnCallStateParam()));
            Switch.route(this);
        });
    }

    void start(String from, String to, String sipCallId, SipHeaderVector headers) {
        id = Switch.nextId();
        caller = true;
        localUri = from;
        remoteUri = to;
        callId = sipCallId;
        inviteMsg = Switch.sipMessage("INVITE", to, from, sipCallId, headers, null, "");
        state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
        Switch.live.add(this);
    }

    /** Incoming leg: 1xx rings (EARLY), 2xx connects (CONFIRMED), 3xx-6xx rejects (DISCONNECTED). */
    public void answer(CallOpParam prm) throws Exception {
        int st = state;
        if (caller || (st != pjsip_inv_state.PJSIP_INV_STATE_INCOMING && st != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            throw new Exception("Not an unanswered incoming call");
        }
        int sc = prm.getStatusCode() == 0 ? 200 : prm.getStatusCode();
        Switch.post(() -> {
            if (sc < 200) {
                if (Switch.set(this, pjsip_inv_state.PJSIP_INV_STATE_EARLY, sc)) {
                    Switch.set(peer, pjsip_inv_state.PJSIP_INV_STATE_EARLY, sc);
                }
            } else if (sc < 300) {
                if (Switch.set(this, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200)) {
                    Switch.set(peer, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200);
                }
            } else {
                end(sc);
            }
        });
    }

    /** Connected: both legs end with 200; unanswered: 487 (caller) or the given code/603 (callee). */
    public void hangup(CallOpParam prm) throws Exception {
        int sc = prm.getStatusCode();
        Switch.post(() -> end(endCode(sc)));
    }

    public void setHold(CallOpParam prm) throws Exception {
        confirmed();
        Switch.post(() -> media(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD,
                pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD));
    }

    /** With pjsua_call_flag.PJSUA_CALL_UNHOLD in getOpt().getFlag() this takes the call off hold. */
    public void reinvite(CallOpParam prm) throws Exception {
        confirmed();
        boolean unhold = (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD) != 0;
        Switch.post(() -> {
            Call p = peer;
            if (unhold) media(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE, pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
            else if (p != null) media(media, p.media);
        });
    }

    /** Recorded (Switch.getDtmf) and delivered digit by digit to the other leg's onDtmfDigit. */
    public void dialDtmf(String digits) throws Exception {
        confirmed();
        Switch.recordDtmf(Switch.user(localUri), digits);
        Call p = peer;
        Switch.post(() -> {
            for (char digit : digits.toCharArray()) {
                p.dtmfReceived.append(digit);
                if (!p.deleted) Switch.fire(() -> p.onDtmfDigit(new OnDtmfDigitParam(String.valueOf(digit))));
            }
        });
    }

    /** In-dialog MESSAGE: recorded (Switch.getMessages) and delivered to the other leg's onInstantMessage. */
    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        Call p = peer;
        if (!isActive() || p == null) throw new Exception("No dialog");
        Switch.deliver(localUri, remoteUri, callId, prm, p);
    }

    public CallInfo getInfo() throws Exception {
        CallInfo info = new CallInfo();
        info.setId(id);
        info.setAccId(acc == null ? -1 : acc.getId());
        info.setLocalUri(localUri);
        info.setRemoteUri(remoteUri);
        info.setCallIdString(callId);
        info.setState(state);
        info.setStateText(STATE_TEXT[state]);
        info.setLastStatusCode(code);
        info.setLastReason(reason);
        info.setConnectDuration(new TimeVal(connectedMs()));
        if (media != pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) {
            CallMediaInfo mi = new CallMediaInfo();
            mi.setType(pjmedia_type.PJMEDIA_TYPE_AUDIO);
            mi.setStatus(media);
            info.getMedia().add(mi);
        }
        return info;
    }

    /** Media 0 is the call's audio; null when there is none. */
    public Media getMedia(long medIdx) {
        return medIdx == 0 && media != pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE ? audio : null;
    }

    /**
     * medIdx is ignored, so any index returns the one audio port; pjsua2 throws for an index that
     * is not active audio.
     */
    public AudioMedia getAudioMedia(int medIdx) throws Exception {
        confirmed();
        return audio;
    }

    /** RTP counters grow by 50 packets a second while confirmed (unless Switch.setMediaFlowing(false)). */
    public StreamStat getStreamStat(long medIdx) throws Exception {
        return new StreamStat(rtp ? connectedMs() * 50 / 1000 : 0);
    }

    /**
     * The layout is this stub's own, and rx and tx always show the same computed packet count;
     * pjsua2 prints the real stream details.
     */
    public String dump(boolean withMedia, String indent) throws Exception {
        String text = indent + "Call " + id + " " + STATE_TEXT[state] + " " + code + " " + reason + " Call-ID "
                + callId + " " + localUri + " -> " + remoteUri + ", connected " + connectedMs() / 1000 + " s";
        if (!withMedia) return text;
        long pkt = rtp ? connectedMs() * 50 / 1000 : 0;
        return text + "\n" + indent + "  audio status " + media + " rx pkt " + pkt + " tx pkt " + pkt;
    }

    public boolean isActive() {
        int st = state;
        return !deleted && st != pjsip_inv_state.PJSIP_INV_STATE_NULL && st != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    public int getId() {
        return id;
    }

    /** Frees the leg; a call still going ends (the other leg hears it), with no more callbacks here. */
    public void delete() {
        boolean active = isActive();
        deleted = true;
        if (active) Switch.post(() -> end(endCode(0)));
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    // ---- stand-in only ----

    /** Digits received from the other leg. */
    public String getDtmfReceived() {
        return dtmfReceived.toString();
    }

    /** The INVITE (SIP-like text with the caller's extra headers) that set up this call. */
    public String getInviteMsg() {
        return inviteMsg;
    }

    private int endCode(int given) {
        if (state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) return 200;
        if (caller) return 487;
        return given >= 300 ? given : 603;
    }

    private void end(int sc) {
        Switch.set(this, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, sc);
        Switch.set(peer, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, sc);
    }

    private void media(int mine, int theirs) {
        Call p = peer;
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || p == null) return;
        media = mine;
        p.media = theirs;
        if (!deleted) Switch.fire(() -> onCallMediaState(new OnCallMediaStateParam()));
        if (!p.deleted) Switch.fire(() -> p.onCallMediaState(new OnCallMediaStateParam()));
    }

    private void confirmed() throws Exception {
        if (state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED || peer == null) throw new Exception("Call not confirmed");
    }

    private long connectedMs() {
        long from = confirmedAt;
        long to = endedAt != 0 ? endedAt : System.currentTimeMillis();
        return from == 0 ? 0 : to - from;
    }
}
