/*
 * A log message paired with the time the entry was created, which the date field records at
 * construction.
 */
package com.kakao.adfit.common.diagnostics;

import java.util.Date;

public final class LogEntry {
    private final Date date = new Date();
    private final String message;

    public LogEntry(String message) {
        this.message = message;
    }

    public Date getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
