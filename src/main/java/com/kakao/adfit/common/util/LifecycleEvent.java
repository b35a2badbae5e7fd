package com.kakao.adfit.common.util;

import androidx.lifecycle.Lifecycle;

/**
 * A lifecycle change, as LifecycleBinderKt hands it to its actions.
 */
public final class LifecycleEvent {
    public final Lifecycle.Event event;

    public LifecycleEvent(Lifecycle.Event event) {
        this.event = event;
    }
}
