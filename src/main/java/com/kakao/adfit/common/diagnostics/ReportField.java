package com.kakao.adfit.common.diagnostics;

/**
 * The fields of a crash report.
 */
public enum ReportField {
    SERVICE,
    REFERER,
    STACK_TRACE,
    RECENT_LOG
}
