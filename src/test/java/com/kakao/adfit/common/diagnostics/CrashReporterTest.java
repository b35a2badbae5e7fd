/*
 * Tests CrashReporter's file keeping, offline and online submission, parameter building, and its
 * role as the default uncaught exception handler. The reporter is a shared instance, so each test
 * clears its initialized and enabled flags and calls init again. Afterwards the test stops it and
 * restores the handler that was default when the test instance was built, so no state leaks
 * between tests.
 */
package com.kakao.adfit.common.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CrashReporter reporter = CrashReporter.getInstance();
    /**
     * Read at construction, before any test body can replace the default handler.
     */
    private final Thread.UncaughtExceptionHandler hostHandler = Thread.getDefaultUncaughtExceptionHandler();
    private File kept;

    @Before
    public void init() {
        reporter.initialized = false;
        reporter.enabled = false;
        reporter.init(app);
        kept = new File(app.getFilesDir(), CrashReporter.CRASH_INFO_FILE);
    }

    @After
    public void stop() {
        reporter.stop();
        Thread.setDefaultUncaughtExceptionHandler(hostHandler);
    }

    @Test
    public void keepsReportsWhileOfflineAndResubmitsTheKeptOneOnline() throws Exception {
        CrashReportData anonymous = new CrashReportData();
        anonymous.put(ReportField.STACK_TRACE, "trace");
        // A report holding only a stack trace leaves no kept file behind.
        reporter.store(anonymous);
        assertFalse(kept.exists());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, submitting writes the report to the kept file, and loading it
        // back gives an equal report.
        shadowOf(cm).setActiveNetworkInfo(null);
        CrashReportData report = new CrashReportData();
        report.put(ReportField.SERVICE, "ads");
        report.put(ReportField.REFERER, "https://app.test/");
        reporter.submit(report);
        assertEquals(report, new CrashReportStore(app).load(CrashReporter.CRASH_INFO_FILE));

        // Online, the kept report is taken out and posted; the report host does not resolve here,
        // so the request's error keeps it again.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Zeroing the timestamp lets the wait below detect a rewrite by any positive last-modified
        // time.
        assertTrue(kept.setLastModified(0));
        // Submitting null while online takes the kept report out of the file and posts it.
        reporter.submit(null);
        // Waits at most 100 × 100 ms = 10 s for the file to exist again with a fresh timestamp.
        for (int i = 0; i < 100 && !(kept.exists() && kept.lastModified() > 0); i++) {
            Thread.sleep(100);
        }
        assertTrue(kept.lastModified() > 0);
        assertEquals(report, new CrashReportStore(app).load(CrashReporter.CRASH_INFO_FILE));

        // After clearing, the file is gone and loading returns null.
        reporter.clearStored();
        assertFalse(kept.exists());
        assertNull(new CrashReportStore(app).load(CrashReporter.CRASH_INFO_FILE));
    }

    @Test
    public void buildParamsLowerCasesKeysAndLeavesTheRefererToTheHeader() {
        // SERVICE and STACK_TRACE become lower-case keys, and the null stack trace becomes "".
        // REFERER is absent from the map.
        CrashReportData report = new CrashReportData();
        report.put(ReportField.SERVICE, "ads");
        report.put(ReportField.REFERER, "https://app.test/");
        report.put(ReportField.STACK_TRACE, null);
        Map<String, String> expected = new HashMap<>();
        expected.put("service", "ads");
        expected.put("stack_trace", "");
        assertEquals(expected, CrashReporter.buildParams(report));
    }

    @Test
    public void anUncaughtExceptionIsStoredAndHandedOnUntilStopped() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = (thread, throwable) -> handedOn[0] = throwable;
        // The reporter's own handler is removed first, so the next init captures the lambda above
        // as the handler to pass crashes on to.
        reporter.stop();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        reporter.initialized = false;
        reporter.init(app);
        reporter.enable();
        // This line must show up in the stored RECENT_LOG.
        com.kakao.adfit.common.util.AdLogger.info("before the crash");

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // The uncaught handler runs on the crashing thread before it ends, so after join its
        // effects are visible here.
        crashing.start();
        crashing.join();

        // The throwable was passed on, and a report was stored with the package name as service,
        // the stack trace and the recent log.
        assertEquals("boom", handedOn[0].getMessage());
        CrashReportData stored = new CrashReportStore(app).load(CrashReporter.CRASH_INFO_FILE);
        assertEquals(app.getPackageName(), stored.getValue(ReportField.SERVICE));
        assertTrue(stored.getValue(ReportField.STACK_TRACE).contains("IllegalStateException: boom"));
        assertTrue(stored.getValue(ReportField.RECENT_LOG).contains("before the crash"));

        reporter.stop();
        // stop puts the captured handler back as the default.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }
}
