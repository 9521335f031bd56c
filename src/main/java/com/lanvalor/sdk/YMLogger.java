/*
 * Filters log output by one process-wide level: d, e, i, v and w each print through
 * android.util.Log only when the current level's number is at least that method's level and the
 * message is non-null. setLogLevel stores the level and passes the mapped value to LogConfig, so
 * bundled library logging follows the same setting. handleLogMessage routes a message with a
 * caller-supplied level to the matching method.
 */
package com.lanvalor.sdk;

import lib.bundled.core.internal.logging.LogConfig;

import android.util.Log;

public class YMLogger {
    /**
     * Starts at None (0), so no message passes any filter until setLogLevel raises the level.
     */
    private static LogLevel currentLevel = LogLevel.None;

    /**
     * Maps each SDK level to the LogConfig level with the same meaning; every constant has its own
     * case.
     */
    private static LogConfig.Level toLibraryLevel(LogLevel level) {
        switch (level) {
            case Error:
                return LogConfig.Level.error;
            case Warn:
                return LogConfig.Level.warning;
            case Info:
                return LogConfig.Level.info;
            case Debug:
                return LogConfig.Level.debug;
            case Verbose:
                return LogConfig.Level.verbose;
            case None:
                return LogConfig.Level.none;

        }
        return LogConfig.Level.none;
    }

    public static void d(String tag, String message) {
        // Example: with currentLevel Warn (2), Debug needs 4, and 2 >= 4 is false, so nothing is
        // printed; the same comparison runs in e, i, v and w against their own levels.
        if ((currentLevel.getValue() >= LogLevel.Debug.getValue()) && (message != null)) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if ((currentLevel.getValue() >= LogLevel.Error.getValue()) && (message != null)) {
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Exception exception) {
        if ((currentLevel.getValue() >= LogLevel.Error.getValue()) && (message != null)) {
            Log.e(tag, message, exception);
            exception.printStackTrace();
        }
    }

    public static LogLevel getLogLevel() {
        return currentLevel;
    }

    /**
     * A None level matches no case, so the message is dropped; a null message or level is ignored.
     */
    public static void handleLogMessage(String tag, String logMessage, LogLevel level) {
        if ((logMessage != null) && (level != null)) {
            switch (level) {
                case Error:
                    YMLogger.e(tag, logMessage);
                    break;
                case Warn:
                    YMLogger.w(tag, logMessage);
                    break;
                case Info:
                    YMLogger.i(tag, logMessage);
                    break;
                case Debug:
                    YMLogger.d(tag, logMessage);
                    break;
                case Verbose:
                    YMLogger.v(tag, logMessage);
                    break;
            }
        }
    }

    public static void i(String tag, String message) {
        if ((currentLevel.getValue() >= LogLevel.Info.getValue()) && (message != null)) {
            Log.i(tag, message);
        }
    }

    public static void setLogLevel(LogLevel level) {
        // Setting the local level and the library level under one class lock keeps concurrent
        // setLogLevel calls from leaving the two levels out of step.
        synchronized (YMLogger.class) {
            currentLevel = level;
            LogConfig.setLevel(toLibraryLevel(level));
        }
    }

    public static void v(String tag, String message) {
        if ((currentLevel.getValue() >= LogLevel.Verbose.getValue()) && (message != null)) {
            Log.v(tag, message);
        }
    }


    public static void w(String tag, String message) {
        if ((currentLevel.getValue() >= LogLevel.Warn.getValue()) && (message != null)) {
            Log.w(tag, message);
        }
    }


    /**
     * Ordered by verbosity; the numbers drive every >= filter, so renumbering changes which
     * messages pass.
     */
    public enum LogLevel {
        None(0), Error(1), Warn(2), Info(3), Debug(4), Verbose(5);
        private int value;

        private LogLevel(int value) {
            this.value = value;
        }

        protected int getValue() {
            return value;
        }
    }
}
