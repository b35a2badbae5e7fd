package com.kakao.adfit.common.diagnostics;

import java.util.ArrayList;
import java.util.Date;

// 본 리포트 라이브러리에서 3분간의 로그를 기록하고, 추후 Dump하기 위한 버퍼
public class RecentLogBuffer {
    public static ArrayList<LogEntry> entries;

    // 최대 기록 가능 로그수
    public static final int MAX_ENTRIES = 50;
    // 최대 기록 시간
    public static final int MAX_AGE_MS = 180000;

    public static void clear() {
        if (entries == null) {
            entries = new ArrayList();
        } else {
            entries.clear();
        }
    }

    public static void add(String message) {
        LogEntry s = new LogEntry(message);
        // entries stays null until clear() runs, so add() throws NullPointerException if clear()
        // was never called.
        entries.add(s);
        // Keeps at most 50 entries: adding the 51st drops the oldest at index 0.
        if (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }

        // 최대 기록 시간보다 오래된 로그는 삭제
        Date now = new Date();
        // Walks backwards so removing index i does not shift entries still to be visited.
        for (int i = entries.size() - 1; i >= 0; i--) {
            LogEntry entry = entries.get(i);
            if ((entry != null) && (now.getTime() - entry.getDate().getTime() > MAX_AGE_MS)) {
                entries.remove(i);
            }
        }
    }

    // 큐의 순서대로, 최대 기록 시간 이내의 로그만 Dump한다.
    public static String dump() {
        String text = "";
        Date now = new Date();
        for (int i = 0; i < entries.size(); i++) {
            LogEntry entry = entries.get(i);
            // Entries are pruned only in add(), so older ones may remain here and are filtered
            // again by age.
            if ((entry != null) && (now.getTime() - entry.getDate().getTime() <= MAX_AGE_MS)) {
                text = text + entry.getMessage() + "\n";
            }
        }
        return text;
    }
}
