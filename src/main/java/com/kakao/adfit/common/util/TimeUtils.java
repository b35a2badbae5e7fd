/*
 * Converts between time strings and counts of milliseconds or seconds. parseClockTime reads
 * HH:mm:ss as a UTC time on the epoch day, so its result is the offset from midnight, and
 * parseSeconds rounds that to seconds. parseDuration takes one to three colon-separated fields
 * with optional milliseconds, and TimeFormatter goes the other way, to mm:ss.
 */
package com.kakao.adfit.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = 60000;
    public static final long MILLIS_PER_HOUR = 3600000;

    public static int millisToSeconds(long millis) {
        // Rounds to the nearest second: 1499 ms gives 1 and 1500 ms gives 2.
        return Math.round(millis / 1000f);
    }

    public static long parseClockTime(String time) {
        SimpleDateFormat utcFmt = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // UTC keeps the device time zone from shifting the result, so 00:01:30 yields 90000. A
        // string that fails to parse yields 0, the same as midnight.
        utcFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        try {
            date = utcFmt.parse(time);
        } catch (ParseException e) {
            return 0;
        }
        return date.getTime();
    }

    public static int parseSeconds(String time) {
        return millisToSeconds(parseClockTime(time));
    }

    /**
     * hh:mm:ss.sss 포맷을 millisecond 단위로 파싱
     * 00:00:00.000
     *
     * @param time 시간 문자열
     * @return 시간 (ms)
     */
    public static long parseDuration(String time) {
        if (StringUtils.isEmpty(time)) {
            return 0;
        }
        long duration = 0;
        try {
            int decimalIndex = time.indexOf('.'); // 밀리세컨드
            // The digits after the dot are added as whole milliseconds: 01:02.5 adds 5, then 1
            // minute and 2 seconds, for 62005.
            if (decimalIndex > 0) {
                duration += Integer.parseInt(time.substring(decimalIndex + 1));
                time = time.substring(0, decimalIndex);
            }
            String[] parts = time.split(":");
            // More than three fields match no case and add nothing beyond the milliseconds. A bad
            // number logs an error and returns what was summed before it.
            switch (parts.length) {
            case 1:
                duration += Integer.parseInt(parts[0]) * MILLIS_PER_SECOND;
                break;
            case 2:
                duration += Integer.parseInt(parts[0]) * MILLIS_PER_MINUTE;
                duration += Integer.parseInt(parts[1]) * MILLIS_PER_SECOND;
                break;
            case 3:
                duration += Integer.parseInt(parts[0]) * MILLIS_PER_HOUR;
                duration += Integer.parseInt(parts[1]) * MILLIS_PER_MINUTE;
                duration += Integer.parseInt(parts[2]) * MILLIS_PER_SECOND;
                break;
            }
        } catch(Exception e) {
            AdLogger.error("Invalid Duration");
        }
        return duration;
    }

    public static final class TimeFormatter {
        public final StringBuilder builder = new StringBuilder();
        public final Formatter formatter = new Formatter(builder);

        /**
         * millisecond 단위 숫자를 mm:ss 포맷으로 변경.
         */
        public String format(int duration) {
            // Integer division drops the leftover milliseconds, and minutes are not carried into
            // hours: 3725000 ms becomes 62:05.
            int durationSeconds = duration / 1000;
            int minutes = durationSeconds / 60;
            int seconds = durationSeconds % 60;
            // Clearing the builder first lets the same formatter be reused without earlier output
            // piling up.
            builder.setLength(0);
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
