package com.kakao.adfit.common.report;

import com.kakao.adfit.common.diagnostics.RecentLogBuffer;

/**
 * Feeds the log lines into the recent-log buffer that crash reports carry.
 */
public final class ReportManager {
    private static ReportManager instance;

    private ReportManager() {
        RecentLogBuffer.clear();
    }

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public synchronized void addLog(String message) {
        RecentLogBuffer.add(message);
    }
}
