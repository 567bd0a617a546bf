/*
 * Lazily created singleton holding RxJava workers and schedulers that callers share instead of
 * creating their own. Each Worker runs its tasks one after another. The custom scheduler runs
 * tasks in parallel on daemon threads, and each single scheduler runs the work for its key in
 * order.
 */
package com.syvatix.sdk.utils;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's shared workers for background jobs and timers: one on the IO pool, one on the main
 * thread and one on a thread of its own. Each runs its jobs in order.
 */
public class ScheduleWorker {

    private final Scheduler.Worker ioWorker = Schedulers.io().createWorker();
    private final Scheduler.Worker mainThread = AndroidSchedulers.mainThread().createWorker();
    private final Scheduler.Worker newThreadWorker = Schedulers.newThread().createWorker();
    /**
     * Daemon threads do not keep the process alive. All of them share the name LTScheduleWorker.
     */
    private final ThreadFactory daemonThreads = runnable -> {
        Thread thread = new Thread(runnable, "LTScheduleWorker");
        thread.setDaemon(true);
        return thread;
    };
    /**
     * A cached pool reuses idle threads and adds new ones without a limit.
     */
    private final Scheduler customScheduler = Schedulers.from(Executors.newCachedThreadPool(daemonThreads));
    private final Map<String, Scheduler> singleSchedulers = new ConcurrentHashMap<>();

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees the instance is created only once.
     */
    private static class LazyHolder {
        private static final ScheduleWorker instance = new ScheduleWorker();
    }

    public static ScheduleWorker getInstance() {
        return LazyHolder.instance;
    }

    private ScheduleWorker() {
    }

    public Scheduler.Worker getIOWorker() {
        return ioWorker;
    }

    public Scheduler.Worker getMainThread() {
        return mainThread;
    }

    public Scheduler.Worker getNewThreadWorker() {
        return newThreadWorker;
    }

    /**
     * The shared pool on which results are handed on.
     */
    public Scheduler getCustomScheduler() {
        return customScheduler;
    }

    /**
     * One thread per key (a user ID): work for one key runs in order.
     */
    public Scheduler getSingleScheduler(String key) {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent callers with the same
        // key get the same scheduler. A null key throws NullPointerException, and each key's
        // executor stays in the map.
        return singleSchedulers.computeIfAbsent(key, k -> Schedulers.from(Executors.newSingleThreadExecutor(daemonThreads)));
    }
}
