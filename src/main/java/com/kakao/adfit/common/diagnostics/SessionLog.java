package com.kakao.adfit.common.diagnostics;

import android.content.Context;
import android.text.format.Time;

/**
 * The session that the crash reporter was started in.
 */
public final class SessionLog {
    public final Context context;
    public final Time startTime;

    public SessionLog(Context context, Time startTime) {
        this.context = context;
        this.startTime = startTime;
    }
}
