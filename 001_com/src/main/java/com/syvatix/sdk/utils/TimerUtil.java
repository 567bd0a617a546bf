/*
 * Runs a one-shot or repeating callback on the RxJava computation scheduler and delivers each tick
 * to the listener on the Android main thread. Both methods store their subscription in the single
 * mDisposable field. A second timer therefore replaces the handle of the first, and cancel() then
 * stops only the most recent one.
 */
package com.syvatix.sdk.utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TimerUtil {

    /**
     * Null until the first timer or interval subscribes; after that it holds only the latest
     * subscription.
     */
    private Disposable mDisposable;

    public interface TimerUtilListener {
        void onTimer(Long num);
    }

    public void TimerUtil() {

    }

    /**
     * Observable.timer emits a single 0L after time milliseconds and then completes, and
     * completion calls cancel(). A null listener still lets the timer run without a callback.
     */
    public void timer(long time, final TimerUtilListener timerListener) {
        Observable.timer(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        mDisposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        if (timerListener != null) {
                            timerListener.onTimer(number);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Disposes whatever mDisposable holds at this moment, which may belong to
                        // a timer started later.
                        cancel();

                    }

                    @Override
                    public void onComplete() {
                        cancel();
                    }
                });

    }


    /**
     * Emits 0, 1, 2 and so on, one value per period, with the first value after one full period:
     * time=1000 gives 0 at 1 s and 1 at 2 s. It never completes on its own, so only cancel() stops
     * it.
     */
    public void interval(long time, final TimerUtilListener timerListener) {
        Observable.interval(time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        mDisposable = disposable;
                    }

                    @Override
                    public void onNext(@NonNull Long number) {
                        if (timerListener != null) {
                            timerListener.onTimer(number);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The null and isDisposed checks make repeated calls, and calls made before any timer started,
     * do nothing.
     */
    public void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

}
