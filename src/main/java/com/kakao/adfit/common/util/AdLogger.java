/*
 * Sends every logging call through one singleton to two outputs. LoggerTarget appends the tag, the
 * message and any throwable's text to ReportManager's log, and debugSink is the second, swappable
 * output. Each static level method, verbose through error, calls a private log overload, which
 * writes to LoggerTarget first and then to debugSink. debugSink starts as a sink that does
 * nothing, and init replaces it with CallerDebugSink only when isQaLibraryInstalled returns true;
 * after its first call init does nothing. Logging also works before init, and messages still reach
 * ReportManager.
 */
package com.kakao.adfit.common.util;

import android.content.Context;
import android.util.Log;

import com.kakao.adfit.common.report.ReportManager;

import org.jetbrains.annotations.NotNull;

public final class AdLogger {

    /**
     * Levels reuse the android.util.Log priorities; the priority is passed to both outputs, but
     * LoggerTarget ignores it.
     */
    public static final int VERBOSE = Log.VERBOSE;
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final int WARN = Log.WARN;
    public static final int ERROR = Log.ERROR;
    /**
     * Put before every message written to ReportManager, separated by a space.
     */
    public static final String TAG = "AdFit3.0.8";

    public static final AdLogger INSTANCE = new AdLogger();
    public static boolean initialized = false;
    public static final LogTarget loggerTarget = new LoggerTarget();
    /**
     * Static and not final so that init can replace it; the one sink is shared by every logging
     * call.
     */
    public static DebugSink debugSink = new NullDebugSink();

    public final void init(@NotNull Context context) {
        if (!initialized) {
            // The instanceof check keeps an installed CallerDebugSink from being replaced.
            if (isQaLibraryInstalled(context) && !(debugSink instanceof CallerDebugSink)) {
                debugSink = new CallerDebugSink();
            }
            // Set even when the QA check fails, so later calls skip the check.
            initialized = true;
        }
    }

    private void log(int priority, String message) {
        loggerTarget.write(priority, TAG, message);
        debugSink.write(priority, TAG, message);
    }

    private void log(int priority, String message, Throwable throwable) {
        loggerTarget.write(priority, TAG, message, throwable);
        debugSink.write(priority, TAG, message, throwable);
    }

    public static void verbose(String message) {
        INSTANCE.log(VERBOSE, message);
    }

    public static void verbose(String message, Throwable throwable) {
        INSTANCE.log(VERBOSE, message, throwable);
    }

    public static void debug(String message) {
        INSTANCE.log(DEBUG, message);
    }

    public static void debug(String message, Throwable throwable) {
        INSTANCE.log(DEBUG, message, throwable);
    }

    public static void info(String message) {
        INSTANCE.log(INFO, message);
    }

    public static void info(String message, Throwable throwable) {
        INSTANCE.log(INFO, message, throwable);
    }

    public static void warn(String message) {
        INSTANCE.log(WARN, message);
    }

    public static void warn(String message, Throwable throwable) {
        INSTANCE.log(WARN, message, throwable);
    }

    public static void error(String message) {
        INSTANCE.log(ERROR, message);
    }

    public static void error(String message, Throwable throwable) {
        INSTANCE.log(ERROR, message, throwable);
    }

    private interface LogTarget {

        void write(int priority, @NotNull String tag, String message);

        void write(int priority, @NotNull String tag, String message, Throwable throwable);
    }

    private static final class NullLogTarget implements LogTarget {

        @Override
        public void write(int priority, @NotNull String tag, String message) {}

        @Override
        public void write(int priority, @NotNull String tag, String message, Throwable throwable) {}
    }

    private static final class LoggerTarget implements LogTarget {

        @Override
        public void write(int priority, @NotNull String tag, String message) {
            // The priority is ignored here, so verbose messages reach the report log just like
            // errors.
            ReportManager.getInstance().addLog(tag + " " + message);
        }

        @Override
        public void write(int priority, @NotNull String tag, String message, Throwable throwable) {
            // The throwable is joined after a newline through string concatenation, so its
            // toString text is recorded, not its stack trace.
            ReportManager.getInstance().addLog(tag + " " + message + "\n" + throwable);
        }
    }

    private static final class NullDebugSink implements DebugSink {

        @Override
        public void write(int priority, @NotNull String tag, String message) {}

        @Override
        public void write(int priority, @NotNull String tag, String message, Throwable throwable) {}
    }

    private static final class CallerDebugSink implements DebugSink {

        @Override
        public void write(int priority, @NotNull String tag, String message) {
            // Index 3 of a new stack trace skips this write, AdLogger.log and the static level
            // method, and lands on the code that called AdLogger.
            StackTraceElement element = new Throwable().getStackTrace()[3];
            message = "(" + element.getFileName() + ":" + element.getLineNumber() + ") " + message;
        }

        @Override
        public void write(int priority, @NotNull String tag, String message, Throwable throwable) {
            StackTraceElement element = new Throwable().getStackTrace()[3];
            message = "(" + element.getFileName() + ":" + element.getLineNumber() + ") " + message;
        }
    }

    private interface DebugSink {

        void write(int priority, @NotNull String tag, String message);

        void write(int priority, @NotNull String tag, String message, Throwable throwable);
    }

    /**
     * Compares the hash that PackageUtils returns for the QA package name with a fixed constant;
     * any other result keeps the debug sink that does nothing.
     */
    private final boolean isQaLibraryInstalled(@NotNull Context context) {
        return PackageUtils.INSTANCE.getPackageHash(context, "com.kakao.adfit.libraryqa") == -325445849;
    }
}
