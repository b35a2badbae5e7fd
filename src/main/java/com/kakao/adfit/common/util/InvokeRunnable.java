/*
 * Wraps a Kotlin no-argument function as a Runnable so it can be posted to an Android Handler.
 */
package com.kakao.adfit.common.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class InvokeRunnable implements Runnable {

    public final Function0 action;

    public InvokeRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        // Fails if invoke returns null; functions that return Unit pass.
        Intrinsics.checkNotNullExpressionValue(action.invoke(), "invoke(...)");
    }
}
