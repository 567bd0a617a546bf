/*
 * Sends SDK log calls to Android logcat and, optionally, to a daily file. bDebug gates every
 * logcat write, and wDebug separately gates file output. Only the two-argument d, i, v, w and e
 * methods feed the file, through publishLog. Each file line gets a timestamp, the tag and the
 * thread name, goes through MessageEncryptUtil.messageEncode, and is handed to
 * LTFileDirUtils.writeLog on an RxJava io thread so the caller does not wait for the write.
 */
package com.syvatix.sdk.utils;

import android.util.Log;

import com.syvatix.sdk.LTSDK;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LTLog {
    /**
     * Used only by the methods that take no tag argument; setTag changes it for those.
     */
    private static String sTag = "LTSDK";
    public static boolean bDebug = false;
    public static boolean wDebug = false;

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void d(Object object, String msg) {
        if (bDebug) {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            // Frame 3 is read as the method that called this one. The right name therefore appears
            // only when this method is called directly, not through another wrapper.
            String methodName = ste[3].getMethodName();
            d("[" + object.getClass().getName() + "." + methodName + "] " + msg);
        }
    }

    public static void d(Class<?> targetClass) {
        if (bDebug) {
            StackTraceElement[] ste = Thread.currentThread().getStackTrace();
            String methodName = ste[3].getMethodName();
            d("[" + targetClass.getName() + "." + methodName + "]");
        }
    }

    public static void d(String msg) {
        if (bDebug) {
            Log.d(sTag, msg);
        }
    }

    public static void i(String msg) {
        if (bDebug) {
            Log.i(sTag, msg);
        }
    }

    public static void v(String msg) {
        if (bDebug) {
            Log.v(sTag, msg);
        }
    }

    public static void w(String msg) {
        if (bDebug) {
            Log.w(sTag, msg);
        }
    }

    public static void e(String msg) {
        if (bDebug) {
            Log.e(sTag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (bDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (bDebug) {
            Log.d(tag, msg);
        }
        // Goes to the file whenever wDebug is on, even when bDebug is off.
        LTLog.publishLog(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (bDebug) {
            Log.i(tag, msg);
        }
        LTLog.publishLog(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (bDebug) {
            Log.v(tag, msg);
        }
        LTLog.publishLog(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (bDebug) {
            Log.w(tag, msg);
        }
        LTLog.publishLog(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (bDebug) {
            Log.e(tag, msg);
        }
        LTLog.publishLog(tag, msg);
    }

    /**
     * The variants that take an exception write to logcat only and never reach the file.
     */
    public static void e(String tag, String msg, Exception e) {
        if (bDebug) {
            Log.e(tag, msg, e);
        }
    }

    public static void e(String tag, String msg, LinkageError e) {
        if (bDebug) {
            Log.e(tag, msg, e);
        }
    }

    public static void e(Exception e, String msg) {
        if (bDebug) {
            // The exception's message serves as the tag here.
            Log.e(e.getMessage(), msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (bDebug) {
            Log.wtf(tag, msg);
        }
    }

    public static void vvv(String tag, String msg) {
        if (bDebug) {
            int maxLogSize = 1000;
            // Splits long messages into 1000-character pieces. A 2500-character message is logged
            // as [0,1000), [1000,2000) and [2000,2500).
            for (int i = 0; i <= msg.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i + 1) * maxLogSize;
                end = end > msg.length() ? msg.length() : end;
                Log.v(tag, msg.substring(start, end));
            }
        }
    }

    private static void publishLog(String tag, String msg) {
        if (wDebug) {
            // For tag Net on the main thread, a line looks like "<time> : Net: [main] hello".
            String log = TimeUtils.getInstance().getStringFormat(System.currentTimeMillis()) + " : " + tag + ": [" + Thread.currentThread().getName() + "] " + msg;
            log = MessageEncryptUtil.messageEncode(log);

            LTLog.writeDebugLogToFile(log);
        }
    }

    private static void writeDebugLogToFile(String log) {
        // The write runs in subscribe on Schedulers.io(). The observer ignores every event, so
        // write results and errors are not passed back to the caller.
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                // One file per day, named yyyyMMdd.txt and placed in the Log folder of the SDK's
                // cache directory.
                String date = TimeUtils.getInstance().getStringFormat(System.currentTimeMillis(), "yyyyMMdd");
                String filePath = LTFileDirUtils.getCacheDir(LTSDK.getContext()) + "/Log";
                String fileName = filePath + "/" + date + ".txt";

                LTFileDirUtils.writeLog(fileName, filePath, log);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Boolean aBoolean) {

            }

            @Override
            public void onError(@NonNull Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
