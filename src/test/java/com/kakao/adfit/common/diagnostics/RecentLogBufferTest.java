/*
 * Checks that AdLogger lines reach RecentLogBuffer and that an error's throwable follows its
 * message. It also checks that the buffer keeps only the newest 50 entries, oldest first.
 */
package com.kakao.adfit.common.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kakao.adfit.common.report.ReportManager;
import com.kakao.adfit.common.util.AdLogger;

import org.junit.Test;

public class RecentLogBufferTest {

    @Test
    public void loggerLinesReachTheBufferWhichKeepsTheNewest50InOrder() {
        ReportManager.getInstance();
        RecentLogBuffer.clear();
        AdLogger.info("hello");
        AdLogger.error("bad", new IllegalStateException("x"));
        // Logger lines carry the logger's prefix; the throwable's line carries none.
        assertEquals("AdFit3.0.8 hello\nAdFit3.0.8 bad\njava.lang.IllegalStateException: x\n", RecentLogBuffer.dump());

        for (int i = 0; i < 49; i++) {
            ReportManager.getInstance().addLog("line " + i);
        }
        String dump = RecentLogBuffer.dump();
        assertEquals(50, RecentLogBuffer.entries.size());
        assertTrue(dump.startsWith("AdFit3.0.8 bad\n"));
        assertTrue(dump.endsWith("line 47\nline 48\n"));
    }
}
