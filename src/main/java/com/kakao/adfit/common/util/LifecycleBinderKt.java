/*
 * Connects a Lifecycle to two callbacks, routing stop and destroy events to one and every other
 * event to the other, and returns a handle that detaches them.
 */
package com.kakao.adfit.common.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LifecycleBinderKt {

    /**
     * Observes lifecycle: ON_STOP and ON_DESTROY go to onStop, every other event to onChange.
     * Cancelling the returned subscription removes the observer.
     */
    public static Subscription bind(final Lifecycle lifecycle,
                                    final Function1<? super LifecycleEvent, Unit> onChange,
                                    final Function1<? super LifecycleEvent, Unit> onStop) {
        final LifecycleEventObserver observer = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_STOP || event == Lifecycle.Event.ON_DESTROY) {
                    onStop.invoke(new LifecycleEvent(event));
                } else {
                    onChange.invoke(new LifecycleEvent(event));
                }
            }
        };
        // A Lifecycle brings a newly added observer up to its current state, so binding to an
        // owner that has already started delivers ON_CREATE and ON_START to onChange at once.
        lifecycle.addObserver(observer);
        return new Subscription() {
            @Override
            public void cancel() {
                // Until cancel is called, the observer and both callbacks it holds stay registered
                // with the lifecycle.
                lifecycle.removeObserver(observer);
            }
        };
    }
}
