/*
 * Keeps sent stanzas that still await a server reply and retries them every three seconds until a
 * reply arrives or their maximum wait runs out. addJob stores a job in the id-keyed map and the
 * ordered id list, and starts the interval timer on first use. Each tick calls resendJobs, which
 * reconnects, fails expired jobs with NO_RESPONSE and resends the rest. removeJob, packetSendFail
 * and checkToRemoveSendindPacketJob drop jobs, and the timer is disposed once the ordered list is
 * empty. Jobs made by startStramingPacket enter only the map, so resend passes never pick them up.
 */
package com.syvatix.sdk.im.packet;

import com.syvatix.sdk.im.LTIMManager;
import com.syvatix.sdk.im.StreamingComplete;
import com.syvatix.sdk.im.connection.ConnectionManager;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTCallbackResultListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.utils.LTLog;
import com.syvatix.sdk.utils.ScheduleWorker;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.packet.Stanza;

public class LTPacketResender {

    private final static String TAG = LTPacketResender.class.getSimpleName();

    private LTIMManager imManager;

    /**
     * Holds both resendable and streaming jobs by stanza id, and is read without the resender's
     * monitor by getJob, packetSendFail, startStramingPacket and the resend loop.
     */
    private final ConcurrentHashMap<String, SendPacketJob> sendingPacketJobMap = new ConcurrentHashMap<>();
    /**
     * Ids are kept in the order they were first added, so each resend pass goes oldest first.
     * Every id here must also be a key in sendingPacketJobMap. It and the timer are changed and
     * read only while holding this resender's lock, as jobs come and go on several threads.
     */
    private final List<String> orderedSendtimeToTransID = new ArrayList<>();

    /**
     * Interval subscription that drives resendJobs; null means no timer is running, and addJob
     * creates one only when it is null, so one timer runs at most.
     */
    private Disposable disposableTimerInterval;

    /**
     * Used only by resendJobs through tryLock, so a tick that arrives while another pass holds it
     * is skipped rather than queued.
     */
    private final ReentrantLock lock = new ReentrantLock();

    public LTPacketResender(LTIMManager imManager) {
        this.imManager = imManager;
    }

    public synchronized void addJob(Stanza stanza, LTCallbackResultListener<?> listener, long timeout, long maxWaitSeconds) {
        // Stanzas with no positive maximum wait are never tracked, so they get neither a resend
        // nor a NO_RESPONSE error from this class.
        if (maxWaitSeconds <= 0) {
            return;
        }

        SendPacketJob sendPacketJob = sendingPacketJobMap.get(stanza.getStanzaId());

        // An id already present is left as it is, so adding it again keeps the first send time and
        // listener and does not restart the expiry clock.
        if (sendPacketJob == null) {
            long sendtime = System.currentTimeMillis();

            synchronized (sendingPacketJobMap) {
                sendingPacketJobMap.putIfAbsent(stanza.getStanzaId(),
                        new SendPacketJob(stanza, listener, sendtime, timeout, maxWaitSeconds));
            }

            orderedSendtimeToTransID.add(stanza.getStanzaId());

            // 每 3 秒檢查一次待重送的 packet
            if (disposableTimerInterval == null) {
                // The subscription lasts until removeJob or a resend pass finds the ordered list
                // empty and disposes it.
                disposableTimerInterval = ObservableInterval.interval(3, TimeUnit.SECONDS)
                        .observeOn(ScheduleWorker.getInstance().getCustomScheduler())
                        .subscribe(tick -> {
                            resendJobs();
                        });
            }
        }
    }

    public synchronized void removeJob(String transId) {
        SendPacketJob sendPacketJob = sendingPacketJobMap.get(transId);

        if (sendPacketJob == null) {
            return;
        }

        // Streaming jobs stay here; of the removal paths, only checkToRemoveSendindPacketJob drops
        // them, since it does not check for a streaming packet.
        if (sendPacketJob.getStreamingResponsePacket() != null) {
            return;
        }

        synchronized (sendingPacketJobMap) {
            sendingPacketJobMap.remove(transId);
        }

        orderedSendtimeToTransID.remove(transId); // sendindPacketJob 移除後, orderedSendtimeToTransID 也要移除相對應的 transId

        // Disposing the timer when the last id leaves stops idle ticks; the next addJob starts a
        // new one.
        if (orderedSendtimeToTransID.size() == 0) {
            if (disposableTimerInterval != null) {
                disposableTimerInterval.dispose();
                disposableTimerInterval = null;
            }
        }
    }

    /**
     * Reads the concurrent map without the monitor, so it can run alongside adds and removals.
     */
    public SendPacketJob getJob(String transId) {
        return sendingPacketJobMap.get(transId);
    }

    /**
     * 沒有 [maxWaitSeconds] 或已經超過 [maxWaitSeconds] 時, 移除此筆資料.
     */
    public synchronized void checkToRemoveSendindPacketJob(String transId) {
        SendPacketJob sendPacketJob = sendingPacketJobMap.get(transId);

        if (sendPacketJob == null) {
            return;
        }

        // With maxWaitSeconds 30 and a send time 31000 ms ago, 30000 < 31000 and the job is
        // dropped; at 29000 ms it stays. Unlike removeJob, this does not dispose the timer,
        // leaving that to the next pass that finds the list empty.
        if (sendPacketJob.getMaxWaitSeconds() == 0
                || sendPacketJob.getMaxWaitSeconds() * 1000 < System.currentTimeMillis() - sendPacketJob.getSendtime()) {
            synchronized (sendingPacketJobMap) {
                sendingPacketJobMap.remove(transId);
            }

            orderedSendtimeToTransID.remove(transId); // sendindPacketJob 移除後, orderedSendtimeToTransID 也要移除相對應的 transId
        }
    }

    /**
     * @return true: remove sendindpacket done <p>
     * false: 還沒到 maxWaitSeconds 的時間，需要持續等待 server 回應
     */
    public boolean packetSendFail(Stanza stanza) {
        String transId = stanza.getStanzaId();

        SendPacketJob sendingPacketJob = sendingPacketJobMap.get(transId);

        if (sendingPacketJob != null) {
            // An unknown id returns true. With maxWaitSeconds 30 and 10000 ms elapsed, 10000 <
            // 30000 returns false and the job stays for the timer to retry; a job without a
            // positive maximum wait falls through and is removed at once.
            if (sendingPacketJob.getMaxWaitSeconds() > 0) {
                if(System.currentTimeMillis() - sendingPacketJob.getSendtime() < sendingPacketJob.getMaxWaitSeconds() * 1000) {
                    return false; // 還沒到 maxWaitSeconds 的時間，需要持續等待 server 回應
                }
            }

            // removeJob returns early for streaming jobs, so for them this still reports true
            // while the job stays in the map.
            removeJob(transId);
        }
        return true;
    }

    public StreamingResponsePacket startStramingPacket(
            Stanza stanza,
            long timeout,
            long maxWaitSeconds,
            LTCallbackObserverListener<?> observeListener,
            StreamingComplete streamingComplete
    ) {
        StreamingResponsePacket streamingResponsePacket;

        SendPacketJob sendPacketJob = sendingPacketJobMap.get(stanza.getStanzaId());

        // A new streaming job has no listener and is put only in the map, not the ordered list, so
        // no resend pass ever sends it again.
        if (sendPacketJob == null) {
            streamingResponsePacket = new StreamingResponsePacket(imManager, stanza.getStanzaId(),
                    timeout, observeListener, streamingComplete);

            long sendtime = System.currentTimeMillis();

            synchronized (sendingPacketJobMap) {
                sendingPacketJobMap.putIfAbsent(stanza.getStanzaId(),
                        new SendPacketJob(stanza, null, sendtime, timeout, maxWaitSeconds,
                                streamingResponsePacket));
            }
        } else {
            // If the existing job came from addJob, it has no streaming packet, so null is
            // returned and nothing is started.
            streamingResponsePacket = sendPacketJob.getStreamingResponsePacket();
        }

        if (streamingResponsePacket != null) {
            streamingResponsePacket.start();
        }

        return streamingResponsePacket;
    }

    public void resendJobs() {

        String methodName = "resendJobs:";

        // A pass already running holds the lock, so this tick returns at once.
        if (!lock.tryLock()) {
            return;
        }

        try {
            if (imManager == null
                    || imManager.getConnectionManager() == null
                    || imManager.getConnectionManager().getConnection() == null) {
                // Thrown only to reach the catch below, which logs it; this pass is skipped and
                // the next tick tries again.
                throw new Exception("resendJobs: imManager/connectionManager/connection is null");
            }

            LTLog.d(TAG, methodName + imManager.getConnectionManager().getUserID());

            // Each pass first calls startConnection, and the resend loop runs in onNext with that
            // connection result. Its end is handled on the manager it started with (a disconnect
            // meanwhile drops the IM manager's).
            ConnectionManager connectionManager = imManager.getConnectionManager();
            // Runs on the user's single scheduler; the connection result arrives in onNext, and
            // its error code decides below whether jobs are sent.
            connectionManager.startConnection(null)
                    .subscribeOn(ScheduleWorker.getInstance().getSingleScheduler(imManager.getIMUserIDString()))
                    .subscribe(new Observer<LTErrorInfo>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(LTErrorInfo data) {
                            LTLog.d(TAG, "resendJobs LTErrorInfo:" + data.toString());

                            List<String> transIdList;

                            // Copies the ids under the resender's monitor so that removeJob calls
                            // during the loop, from here or from other threads, cannot disturb the
                            // iteration; an empty list also stops the timer here.
                            synchronized (LTPacketResender.this) {
                                if (orderedSendtimeToTransID.size() == 0) {
                                    if (disposableTimerInterval != null) {
                                        disposableTimerInterval.dispose();
                                        disposableTimerInterval = null;
                                    }
                                    transIdList = new ArrayList<>();
                                } else {
                                    transIdList = new ArrayList<>(orderedSendtimeToTransID);
                                }
                            }

                            for (String transID : transIdList) {

                                SendPacketJob packetJob = sendingPacketJobMap.get(transID);
                                if (packetJob == null) {
                                    continue;
                                }

                                // Expiry is checked before the connection result, so expired jobs
                                // fail even when reconnecting failed; for example, maxWaitSeconds
                                // 30 with 31000 ms elapsed removes the job and reports
                                // NO_RESPONSE.
                                if (packetJob.getMaxWaitSeconds() * 1000 < System.currentTimeMillis() - packetJob.getSendtime()) {
                                    // Removed before the listener is told, so a getJob made from
                                    // inside onError no longer finds it.
                                    removeJob(transID);
                                    if (packetJob.getListener() != null) {
                                        packetJob.getListener().onError(
                                                new LTErrorInfo(LTErrorInfo.ErrorCode.NO_RESPONSE,
                                                        "no response after waiting for " + packetJob.getMaxWaitSeconds() + "seconds"));
                                    }
                                    continue;
                                }

                                // Unexpired jobs wait for a later tick when the connection result
                                // is not OK.
                                if (data.getErrorCode() != LTErrorInfo.ErrorCode.OK) {
                                    continue;
                                }

                                if (imManager == null
                                        || imManager.getConnectionManager() == null
                                        || imManager.getConnectionManager().getConnection() == null) {
                                    continue;
                                }

                                imManager.getConnectionManager().getConnection();

                                Stanza stanza = packetJob.getStanza();

                                LTLog.d(TAG, "resend packet, transID:" + stanza.getStanzaId());

                                // The job's timeout is stored in seconds and passed here
                                // multiplied by 1000.
                                imManager.getConnectionManager().sendAsync(stanza,
                                        new PacketTransIDReceiverFilter(stanza.getStanzaId()),
                                        packetJob.getTimeout() * 1000,
                                        new LTCallbackResultListener<Stanza>() {

                                            @Override
                                            public void onResult(Stanza data) {
                                                // A reply ends the job and is passed to the original
                                                // listener; the job may also have been sent on
                                                // earlier passes.
                                                removeJob(transID);

                                                if (packetJob.getListener() != null) {
                                                    packetJob.getListener().onResult(data);
                                                }
                                            }

                                            @Override
                                            public void onError(LTErrorInfo erroInfo) {
                                                // A failed or timed-out resend is only logged; the
                                                // job stays and is tried again each tick until it
                                                // expires.
                                                LTLog.e(TAG, erroInfo.toString());
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                            // On a connection error, the connection timer is stopped if it is
                            // still live, and the manager captured at the start of the pass is
                            // told the connection closed.
                            if (!connectionManager.getConnectionTimer().isDisposed()) {
                                connectionManager.getConnectionTimer().dispose();
                            }

                            connectionManager.connectionClosed();
                        }

                        @Override
                        public void onComplete() {
                            // On completion, only the connection timer is stopped; the connection
                            // is left open.
                            if (!connectionManager.getConnectionTimer().isDisposed()) {
                                connectionManager.getConnectionTimer().dispose();
                            }
                        }
                    });
        } catch (Exception e) {
            LTLog.e(TAG, e.toString());
        } finally {
            // Unlocks only when this thread holds the lock, which is the case only after tryLock
            // succeeded above.
            if(lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

    }
}
