package com.syvatix.sdk.call;

/**
 * Creating an instance installs it as the process-wide default handler, replacing any handler set
 * before.
 */
public class LTCallExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LTCallExceptionHandler.class.getSimpleName();
    public LTCallExceptionHandler() {
        LTCallLog.d(TAG, "init sdk crash log ");
        Thread.setDefaultUncaughtExceptionHandler(this);

    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LTCallLog.d(TAG, "uncaughtException : ");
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
