/*
 * Pins TimeUtils parsing, rounding and formatting with worked values, including a bad duration
 * that logs and returns a partial sum.
 */
package com.kakao.adfit.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kakao.adfit.common.diagnostics.RecentLogBuffer;
import com.kakao.adfit.common.report.ReportManager;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void parsesClockTimesAndDurations() {
        // 1 h 2 min 3 s is 3600 + 120 + 3 = 3723 s, or 3,723,000 ms; unparseable text gives 0.
        assertEquals(3723000, TimeUtils.parseClockTime("01:02:03"));
        assertEquals(0, TimeUtils.parseClockTime("soon"));
        assertEquals(3723, TimeUtils.parseSeconds("01:02:03"));
        // Rounds half up: 1499 ms gives 1 s and 1500 ms gives 2 s.
        assertEquals(1, TimeUtils.millisToSeconds(1499));
        assertEquals(2, TimeUtils.millisToSeconds(1500));

        assertEquals(3723004, TimeUtils.parseDuration("01:02:03.004"));
        // Two fields read as minutes and seconds: 1 × 60 + 2 = 62 s, or 62,000 ms.
        assertEquals(62000, TimeUtils.parseDuration("01:02"));
        assertEquals(0, TimeUtils.parseDuration(""));
    }

    @Test
    public void aBadDurationIsLoggedAndWhatWasSummedReturned() {
        ReportManager.getInstance();
        RecentLogBuffer.clear();
        // Hours and minutes sum to 3,720,000 ms before the bad seconds field stops parsing, and
        // the failure is logged.
        assertEquals(3720000, TimeUtils.parseDuration("01:02:xx"));
        assertTrue(RecentLogBuffer.dump().contains("Invalid Duration"));
    }

    @Test
    public void formatsWholeMinutesAndSecondsAfreshEachCall() {
        TimeUtils.TimeFormatter formatter = new TimeUtils.TimeFormatter();
        // 1999 ms truncates to 1 s. 3,725,000 ms is 62 min 5 s, and the minutes do not wrap into
        // hours.
        assertEquals("00:01", formatter.format(1999));
        assertEquals("62:05", formatter.format(3725000));
    }
}
