/*
 * An enum-keyed map from report field to text; getValue is a plain lookup that returns null for an
 * unset field.
 */
package com.kakao.adfit.common.diagnostics;

import java.util.EnumMap;

public final class CrashReportData extends EnumMap<ReportField, String> {
    public CrashReportData() {
        super(ReportField.class);
    }

    public String getValue(ReportField field) {
        return get(field);
    }
}
