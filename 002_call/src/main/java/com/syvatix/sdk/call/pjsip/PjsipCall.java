/*
 * Drives one pjsua2 call leg and turns its events into SipCallStateListener calls. The leg starts
 * either from a fresh outgoing call or from a stored INVITE, and its answer and hangup helpers
 * send fixed SIP codes. onCallState maps pjsua states to SETUPCALL, INCALL and ENDCALL. While
 * confirmed, a 1 s schedule queues monitorRTP through PjsipImpl's job queue; on disconnect that
 * schedule stops, the leg leaves PjsipImpl's active set, and a final quality report goes out. The
 * fields muted and speaker are kept across media changes, so connectAudio can rebuild the audio
 * links each time the media state is reported.
 */
package com.syvatix.sdk.call.pjsip;

import com.syvatix.sdk.call.LTCallLog;
import com.syvatix.sdk.call.LTCallStatusCode;
import com.syvatix.sdk.call.config.LTCallConfig;
import com.syvatix.sdk.call.core.LTCallInfo;
import com.syvatix.sdk.call.core.LTCallRTPMonitorData;
import com.syvatix.sdk.call.sip.SIPCallState;
import com.syvatix.sdk.call.sip.SipCallStateListener;
import com.syvatix.sdk.utils.ScheduleWorker;

import io.reactivex.disposables.Disposable;

import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaPlayer;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.RtcpStreamStat;
import org.pjsip.pjsua2.StreamStat;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_flag;
import org.pjsip.pjsua2.pjsua_call_media_status;

import java.util.concurrent.TimeUnit;

/**
 * One call leg. It tells its LTCall SETUPCALL once the call rings, INCALL when confirmed and
 * ENDCALL with the final SIP code; while confirmed it reports the RTP counters every second. Mute
 * plays silence into the call instead of the microphone; hold plays the hold tone.
 */
public class PjsipCall extends Call {

    private static final String TAG = PjsipCall.class.getSimpleName();

    private final LTCallInfo ltCallInfo;
    private final SipCallStateListener callListener;
    /**
     * The periodic RTP job, set once the call is confirmed and disposed when it ends.
     */
    private Disposable monitor;
    /**
     * The mute and hold players transmit a file into the call media in place of the microphone.
     */
    private AudioMediaPlayer mutePlayer;
    private AudioMediaPlayer holdPlayer;
    /**
     * Changed only after the media has been switched, and volatile so getMuteStatus can be read
     * from any thread.
     */
    private volatile boolean muted;
    /**
     * Picks between the speaker levels and the earpiece levels in connectAudio.
     */
    private boolean speaker;
    /**
     * Set on CONFIRMED; only a confirmed call gets a quality report at the end.
     */
    private boolean confirmed;
    /**
     * Makes sure the DISCONNECTED branch runs once, and stops monitorRTP jobs that were queued
     * before the end.
     */
    private volatile boolean ended;

    /**
     * callId is -1 for a new outgoing call, or the id of the stored INVITE for an incoming one.
     */
    PjsipCall(PjsipAccount account, int callId, LTCallInfo ltCallInfo, SipCallStateListener listener) {
        super(account, callId);
        this.ltCallInfo = ltCallInfo;
        this.callListener = listener;
    }

    public SipCallStateListener getCallListener() {
        return callListener;
    }

    public String getAccountID() {
        return ltCallInfo.getCallAccountID();
    }

    void ring() throws Exception {
        // Sends a 180 provisional answer, so the caller hears ringing while the user decides.
        answer(op(pjsip_status_code.PJSIP_SC_RINGING));
    }

    public void acceptCall() throws Exception {
        answer(op(pjsip_status_code.PJSIP_SC_OK));
    }

    public void declineCall() throws Exception {
        // Ends an unanswered call with 603.
        hangup(op(pjsip_status_code.PJSIP_SC_DECLINE));
    }

    public void hangUp() throws Exception {
        // Status 0 leaves the code to pjsua.
        hangup(op(0));
    }

    public void dialDtmf(String digits, Boolean isPlayTone) throws Exception {
        dialDtmf(digits);
    }

    public void setSpeaker(boolean isTurnOnSpeaker) throws Exception {
        // Stored first so connectAudio reads the new value. With no media yet, connectAudio
        // returns early and the value takes effect at the next media state change.
        speaker = isTurnOnSpeaker;
        connectAudio();
    }

    /**
     * The mute status changes once the microphone has been switched, so a caller that sees it has
     * its media in that state.
     */
    public void setMute(boolean isTurnOnMute) throws Exception {
        // With no media yet, only the flag changes; connectAudio then holds back the microphone
        // when media arrives.
        AudioMedia audio = audio();
        if (audio != null) {
            AudioMedia capture = PjsipImpl.getInstance().getAudDevManager().getCaptureDevMedia();
            if (isTurnOnMute) {
                // Cut the microphone before the mute file starts, so the peer never hears both at
                // once.
                capture.stopTransmit(audio);
                mutePlayer = play(ltCallInfo.getMuteAudioFilePath(), audio);
            } else {
                // stop does nothing when no mute player exists, e.g. unmuting a call that was
                // never muted.
                stop(mutePlayer, audio);
                mutePlayer = null;
                capture.startTransmit(audio);
            }
        }
        muted = isTurnOnMute;
    }

    public boolean getMuteStatus() {
        return muted;
    }

    public void setHold(boolean isTurnOnHold) throws Exception {
        AudioMedia audio = audio();
        CallOpParam prm = op(0);
        if (isTurnOnHold) {
            // Sends the hold re-INVITE, then plays the hold file into the call.
            setHold(prm);
            holdPlayer = play(ltCallInfo.getHoldAudioFilePath(), audio);
        } else {
            // The unhold flag on a reinvite takes the call off hold; the hold tone is stopped
            // after the request is sent.
            prm.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD);
            reinvite(prm);
            stop(holdPlayer, audio);
            holdPlayer = null;
        }
    }

    public boolean getHoldStatus() throws Exception {
        // Only local hold counts; a call the peer has put on hold reads as false.
        for (CallMediaInfo media : getInfo().getMedia()) {
            if (media.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        try {
            CallInfo info = getInfo();
            LTCallLog.d(TAG, ltCallInfo.getCallID() + " " + info.getStateText() + " " + info.getLastStatusCode());
            // Both early (ringing) and connecting are reported as SETUPCALL.
            if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY || info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                callListener.onSipCallState(SIPCallState.SETUPCALL, LTCallStatusCode.OK);
            } else if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                confirmed = true;
                // A far end may answer without ringing first.
                callListener.onSipCallState(SIPCallState.SETUPCALL, LTCallStatusCode.OK);
                callListener.onSipCallState(SIPCallState.INCALL, LTCallStatusCode.OK);
                // The schedule starts after 1 s and repeats every 1 s on the IO worker. The RTP
                // read itself is handed to PjsipImpl's job queue.
                monitor = ScheduleWorker.getInstance().getIOWorker().schedulePeriodically(new Runnable() {
                    @Override
                    public void run() {
                        PjsipImpl.getInstance().enqueueJob(PjsipCall.this::monitorRTP);
                    }
                }, 1, 1, TimeUnit.SECONDS);
            } else if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED && !ended) {
                ended = true;
                // monitor is null when the call never got confirmed.
                if (monitor != null) {
                    monitor.dispose();
                }
                // remove(key, value) drops the entry only while it still points at this leg, so a
                // newer leg with the same call ID keeps its entry.
                PjsipImpl.getInstance().activeSipCalls.remove(ltCallInfo.getCallID(), this);
                if (confirmed) {
                    // Read before ENDCALL is sent, so the quality report comes before the end.
                    reportQuality();
                }
                callListener.onSipCallState(SIPCallState.ENDCALL, statusCode(info.getLastStatusCode()));
            }
        } catch (Exception e) {
            // Any failure is logged here and not thrown back into the pjsua callback.
            LTCallLog.e(TAG, "onCallState", e);
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        try {
            // Links are rebuilt on every media change, e.g. after a hold or unhold re-INVITE
            // replaces the media.
            connectAudio();
        } catch (Exception e) {
            LTCallLog.e(TAG, "onCallMediaState", e);
        }
    }

    /**
     * Speaker and microphone to and from the call, at the levels LTCallConfig gives for the
     * earpiece or the speaker.
     */
    private void connectAudio() throws Exception {
        AudioMedia audio = audio();
        if (audio == null) {
            return;
        }
        AudDevManager devices = PjsipImpl.getInstance().getAudDevManager();
        // A negative configured volume leaves the device volume unchanged.
        if (LTCallConfig.getOutputVolume() >= 0) {
            devices.setOutputVolume(LTCallConfig.getOutputVolume());
        }
        audio.startTransmit(devices.getPlaybackDevMedia());
        // Checking muted here keeps a media update from undoing an earlier mute.
        if (!muted) {
            devices.getCaptureDevMedia().startTransmit(audio);
        }
        devices.getCaptureDevMedia().adjustTxLevel(speaker ? LTCallConfig.getAdjustSpeakerTxLevel() : LTCallConfig.getAdjustTxLevel());
        devices.getPlaybackDevMedia().adjustRxLevel(speaker ? LTCallConfig.getAdjustSpeakerRxLevel() : LTCallConfig.getAdjustRxLevel());
    }

    private void monitorRTP() {
        // A job queued just before the end can still run after monitor is disposed; this check
        // stops it.
        if (ended) {
            return;
        }
        try {
            // Only stream 0 is measured.
            StreamStat stat = getStreamStat(0);
            RtcpStreamStat rx = stat.getRtcp().getRxStat();
            RtcpStreamStat tx = stat.getRtcp().getTxStat();
            int seconds = getInfo().getConnectDuration().getSec();
            LTCallRTPMonitorData data = new LTCallRTPMonitorData();
            data.setRxPackets(rx.getPkt());
            data.setTxPackets(tx.getPkt());
            data.setRxLossPackets(rx.getLoss());
            data.setTxLossPackets(tx.getLoss());
            // Means are in microseconds; dividing by 1000 gives ms, e.g. 20000 becomes 20.0.
            data.setRxJitter(rx.getJitterUsec().getMean() / 1000f);
            data.setTxJitter(tx.getJitterUsec().getMean() / 1000f);
            data.setAvgRTT(stat.getRtcp().getRttUsec().getMean() / 1000f);
            data.setConnectionDuration(seconds);
            data.setJbLost(stat.getJbuf().getLost());
            data.setJbEmpty(stat.getJbuf().getEmpty());
            data.setJbDiscard(stat.getJbuf().getDiscard());
            callListener.onRTPMonitor(data);
            callListener.onCallConnectionDuration(seconds);
        } catch (Exception e) {
            LTCallLog.e(TAG, "monitorRTP", e);
        }
    }

    /**
     * Loss rates of the whole call and a MOS estimated from the received loss.
     */
    private void reportQuality() throws Exception {
        StreamStat stat = getStreamStat(0);
        float txLoss = lossRate(stat.getRtcp().getTxStat());
        float rxLoss = lossRate(stat.getRtcp().getRxStat());
        // MOS = max(1, 4.4 - 10 * rxLoss): a receive loss of 0.05 gives 3.9, and any loss of 0.34
        // or more gives 1.
        callListener.onCallQuality(txLoss, rxLoss, Math.max(1f, 4.4f - 10f * rxLoss), stat.getRtcp().getRttUsec().getMean() / 1000f);
        callListener.onCallDump(dump(true, ""));
    }

    private static float lossRate(RtcpStreamStat stat) {
        // The rate is loss over received plus lost. For example, 95 received and 5 lost gives
        // 0.05, and no packets at all gives 0 instead of dividing by zero.
        long total = stat.getPkt() + stat.getLoss();
        return total == 0 ? 0 : (float) stat.getLoss() / total;
    }

    private static LTCallStatusCode statusCode(int sipCode) {
        switch (sipCode) {
            case pjsip_status_code.PJSIP_SC_OK:
                // A 200 at the end means a normal hangup.
                return LTCallStatusCode.HANGUP;
            case pjsip_status_code.PJSIP_SC_NOT_FOUND:
                return LTCallStatusCode.CALLEE_NOT_FOUND;
            case pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT:
                return LTCallStatusCode.TIMEOUT;
            case pjsip_status_code.PJSIP_SC_BUSY_HERE:
                return LTCallStatusCode.CALLEE_BUSY;
            case pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED:
                // 487 means the INVITE was cancelled before an answer, so the call counts as
                // missed.
                return LTCallStatusCode.MISS;
            case pjsip_status_code.PJSIP_SC_DECLINE:
                return LTCallStatusCode.CALLEE_DECLINE;
            default:
                // Any code not listed, e.g. 500, becomes ERROR_CONNECTION.
                return LTCallStatusCode.ERROR_CONNECTION;
        }
    }

    private AudioMedia audio() {
        // Null while the call has no media at index 0; every caller checks for this.
        Media media = getMedia(0);
        return media == null ? null : AudioMedia.typecastFromMedia(media);
    }

    private static AudioMediaPlayer play(String file, AudioMedia audio) throws Exception {
        AudioMediaPlayer player = new AudioMediaPlayer();
        // Options 0 makes the file loop instead of stopping at its end.
        player.createPlayer(file, 0);
        if (audio != null) {
            // With no media, the player is still created but transmits nowhere.
            player.startTransmit(audio);
        }
        return player;
    }

    private static void stop(AudioMediaPlayer player, AudioMedia audio) throws Exception {
        if (player != null && audio != null) {
            player.stopTransmit(audio);
        }
    }

    private static CallOpParam op(int statusCode) {
        // The true argument fills in pjsua's default call settings.
        CallOpParam prm = new CallOpParam(true);
        prm.setStatusCode(statusCode);
        return prm;
    }
}
