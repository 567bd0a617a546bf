/*
 * Passes a stream of response values for one transaction ID to an observer callback through an
 * RxJava ReplaySubject. start() must run before onNext or onError, because it creates the subject
 * and the subscription. Each value pushed in is delivered on the custom scheduler, and a value
 * that streamingComplete accepts ends the stream. Completion, an error or a timeout each ask the
 * manager to remove the pending job for transID.
 */
package com.syvatix.sdk.im.packet;

import com.syvatix.sdk.im.LTIMManager;
import com.syvatix.sdk.im.StreamingComplete;
import com.syvatix.sdk.im.message.LTMessageResponse;
import com.syvatix.sdk.im.queries.LTIQResponse;
import com.syvatix.sdk.listener.LTCallbackObserverListener;
import com.syvatix.sdk.listener.LTErrorInfo;
import com.syvatix.sdk.utils.LTLog;
import com.syvatix.sdk.utils.ScheduleWorker;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

public class StreamingResponsePacket<T> {

    private final String TAG = "StreamingResponsePacket";

    private LTIMManager imManager;
    private String transID;
    private long timeoutInSeconds;
    private Disposable disposable;
    private LTCallbackObserverListener<T> callback;
    @Getter
    private StreamingComplete<T> streamingComplete;

    private ReplaySubject<T> replaySubject;

    public StreamingResponsePacket(LTIMManager imManager, String transID, long timeoutInSeconds, LTCallbackObserverListener<T> callback, StreamingComplete<T> streamingComplete) {
        this.imManager = imManager;
        this.transID = transID;
        this.timeoutInSeconds = timeoutInSeconds;
        this.callback = callback;
        this.streamingComplete = streamingComplete;
    }

    public void onNext(T value) {
        // Before start() the subject is still null, so this call throws a NullPointerException.
        replaySubject.onNext(value);
        // The completing value is emitted before the stream is completed, so the callback receives
        // it ahead of onComplete.
        if (streamingComplete.isComplete(value)) {
            replaySubject.onComplete();
        }
    }

    public void onError(LTErrorInfo error){
        replaySubject.onError(error);
    }

    /**
     * Needs start() to have run, since disposable is assigned there. The completion handler also
     * calls this, so the manager may be asked twice to remove the same transID.
     */
    public void cancel() {
        LTLog.i(TAG, "cancel:" + disposable.isDisposed());
        if (!disposable.isDisposed()) {
            LTLog.i(TAG, "dispose");
            disposable.dispose();
        }
        imManager.checkToRemoveSendindPacketJob(transID);
    }

    public void start() {
        replaySubject = ReplaySubject.create();
        // toSerialized lets values arrive from several threads. timeout fails the stream with a
        // TimeoutException, sent to the error handler, if no value comes within timeoutInSeconds
        // of subscribing or of the previous value.
        disposable = replaySubject.toSerialized()
                .timeout(timeoutInSeconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(ScheduleWorker.getInstance().getCustomScheduler())
                .subscribe(value -> {

                    // Values of any other type reach no callback. An exception thrown by the
                    // callback is logged in this branch only.
                    if (value instanceof LTIQResponse) {
                        if (callback != null) {
                            try {
                                callback.onNext(value);
                            } catch (Exception e){
                                LTLog.e(e.toString());
                            }
                        }
                    } else if (value instanceof LTMessageResponse) {
                        if (callback != null) {
                            callback.onNext(value);
                        }
                    }

                }, e -> {
                    // Unlike completion, the error path does not call cancel().
                    imManager.checkToRemoveSendindPacketJob(transID);
                    LTLog.i(TAG, "error:"+e.getMessage());
                    if (callback != null) {
                        try {
                            callback.onError(LTErrorInfo.getIMException(e));
                        } catch (Exception ex){
                            LTLog.e(ex.toString());
                        }
                    }
                }, () -> {
                    imManager.checkToRemoveSendindPacketJob(transID);
                    if (callback != null) {
                        try {
                            callback.onComplete();
                        } catch (Exception e){
                            LTLog.e(e.toString());
                        }
                    }
                    cancel();
                });
    }
}
