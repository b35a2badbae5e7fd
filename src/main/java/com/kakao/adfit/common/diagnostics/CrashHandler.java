/*
 * Installs itself as the default uncaught exception handler between start and stop, remembering
 * the handler it displaced. On each uncaught exception it builds a report of the package name,
 * stack trace and recent log, and stores it through the crash reporter when that is enabled. It
 * then passes the exception on to the displaced handler, if there was one.
 */
package com.kakao.adfit.common.diagnostics;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stores a report of each uncaught exception while the crash reporter is enabled, then hands the
 * exception on to the handler it replaced.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private boolean started;

    public synchronized void start(Context context) {
        // A second start would record this handler as previous and so lose the handler it first
        // replaced.
        if (started) {
            return;
        }
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        started = true;
    }

    public synchronized void stop(Context context) {
        if (!started) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(previous);
        started = false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashReporter reporter = CrashReporter.getInstance();
            if (reporter.isEnabled()) {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                CrashReportData report = new CrashReportData();
                report.put(ReportField.SERVICE, reporter.context.getPackageName());
                report.put(ReportField.STACK_TRACE, trace.toString());
                report.put(ReportField.RECENT_LOG, RecentLogBuffer.entries == null ? "" : RecentLogBuffer.dump());
                reporter.store(report);
            }
        } finally {
            // Being in finally, the forwarding runs even when building or storing the report
            // throws, so the usual crash handling still happens.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
