package com.syvatix.sdk.call;

/**
 * Creating an instance installs it as the process-wide default handler. It logs each uncaught
 * exception and hands it on to the handler set before, if any.
 */
public class LTCallExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LTCallExceptionHandler.class.getSimpleName();
    private final Thread.UncaughtExceptionHandler previousHandler;
    public LTCallExceptionHandler() {
        LTCallLog.d(TAG, "init sdk crash log ");
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LTCallLog.e(TAG, "uncaughtException : " + thread.getName() + "\n" + android.util.Log.getStackTraceString(throwable));
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }



    /**
     * Walks the cause chain until it reaches null, so it always returns false; a cause chain that
     * loops back on itself would recurse without end.
     */
    private boolean printCause(Throwable t, StringBuilder buffer) {
        // Appends the throwable and its stack trace, then recurses into its cause

        if (t != null) {
            buffer.append("\nget Cause: " + t + "\n");

            StackTraceElement[] stackTraceElements = t.getStackTrace();
            for (StackTraceElement element : stackTraceElements) {
                buffer.append(element + "\n");
            }
            return printCause(t.getCause(), buffer);
        } else {
            return false;
        }
    }
}
