package com.brivero.mobile.util;

import com.brivero.utils.StrUtils;

/**
 * Logs an uncaught exception with the name of the thread it killed, then passes it on to the
 * handler that was there before.
 */
public class NamedUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    protected static Log log = LogFactory.getLog(NamedUncaughtExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler mPrevious;

    private NamedUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    /**
     * Installs the handler as the default one, once per process.
     */
    public static synchronized void setup() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof NamedUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new NamedUncaughtExceptionHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        try {
            log.error("uncaught exception in thread \"" + thread.getName() + "\": " + t + "\n"
                    + StrUtils.getStackTraceAsString(t));
        } catch (Throwable ignored) {
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, t);
        }
    }
}
