/*
 * Tells subscribers, on the main thread, whether a target view is viewable: its window has focus
 * and ViewExposure.isExposed passes with this tracker's size and ratio limits. The first
 * subscriber posts a task that binds to the lifecycle, so change events run a check at once and
 * stop events push false and drop pending checks. Each check notifies every subscriber, repeats
 * included, and schedules the next one delayMillis later while subscribers remain. Disposing the
 * last subscriber cancels the binding and stops the polling.
 */
package com.kakao.adfit.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ViewabilityTracker {

    public final Lifecycle lifecycle;
    public final View targetView;
    public final int minWidth;
    public final int minHeight;
    public final float exposureRatio;
    public final float viewableRatio;
    public final long delayMillis;

    /**
     * Bound to the main looper, so checks and view reads run on the main thread.
     */
    public final Handler handler;
    public final CopyOnWriteArrayList<TrackerSubscriber> subscribers;

    /**
     * Null until the posted bind task runs, and stays null if the list was emptied first.
     */
    public Subscription subscription;

    public ViewabilityTracker(Lifecycle lifecycle,
                              View targetView,
                              int minWidth, int minHeight,
                              float exposureRatio, float viewableRatio,
                              long delayMillis) {
        if (lifecycle == null) {
            Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
            throw null;
        }
        if (targetView == null) {
            Intrinsics.checkNotNullParameter(targetView, "targetView");
            throw null;
        }

        this.lifecycle = lifecycle;
        this.targetView = targetView;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.exposureRatio = exposureRatio;
        this.viewableRatio = viewableRatio;
        this.delayMillis = delayMillis;

        handler = new Handler(Looper.getMainLooper());
        subscribers = new CopyOnWriteArrayList<TrackerSubscriber>();
    }

    // Default-argument constructor: each set bit in mask selects the default for that parameter
    public ViewabilityTracker(Lifecycle lifecycle, View targetView,
                              int minWidth, int minHeight,
                              float exposureRatio, float viewableRatio,
                              long delayMillis,
                              int mask, DefaultConstructorMarker marker) {
        // Defaults are sizes 0, exposure 0.5, the provider's viewable ratio and 500 ms. Example:
        // mask 0x50 defaults only exposureRatio and delayMillis.
        this(lifecycle, targetView,
                (mask & 0x4) != 0 ? 0 : minWidth,
                (mask & 0x8) != 0 ? 0 : minHeight,
                (mask & 0x10) != 0 ? 0.5f : exposureRatio,
                (mask & 0x20) != 0 ? defaultViewableRatio(targetView) : viewableRatio,
                (mask & 0x40) != 0 ? 500 : delayMillis);
    }

    private static float defaultViewableRatio(View targetView) {
        // Reads the default threshold from ViewabilityDefaults for the view's context.
        ViewabilityDefaults.Provider provider = ViewabilityDefaults.INSTANCE;
        Context ctx = targetView.getContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "targetView.context");
        return provider.getDefaultRatio(ctx);
    }

    private final boolean isExposed() {
        return ViewExposure.isExposed(
                targetView,
                minWidth, minHeight,
                exposureRatio, viewableRatio
        );
    }

    private final boolean checkViewable() {
        // A view whose window lacks focus is reported not viewable without running the grid walk.
        if (!targetView.hasWindowFocus()) {
            return false;
        }
        if (!isExposed()) {
            return false;
        }
        return true;
    }

    /**
     * Reschedules itself while subscribers remain, forming the poll loop. The loop ends once the
     * list is empty. A check run by a lifecycle change replaces the pending poll, so one loop runs.
     */
    private final void updateViewable() {
        boolean viewable = checkViewable();
        // Every result is delivered, not just changes, so subscribers see the same value again on
        // each poll.
        for (TrackerSubscriber subscriber : subscribers) {
            subscriber.onViewableChanged(viewable);
        }
        handler.removeCallbacksAndMessages(this);
        if (!subscribers.isEmpty()) {
            // Tagged with this tracker as token so the removeCallbacksAndMessages(this) above
            // finds it; the time is based on uptimeMillis, the clock postAtTime expects.
            handler.postAtTime(new InvokeRunnable(new UpdateViewableFunction(this)), this, SystemClock.uptimeMillis() + delayMillis);
        }
    }

    private final void subscribe(final TrackerSubscriber subscriber) {
        // Decided before the add, but the posted task runs after it and so sees the new
        // subscriber; its isEmpty check skips binding if that subscriber was disposed before the
        // task ran.
        final boolean firstSubscriber = subscribers.isEmpty();
        if (firstSubscriber) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (subscribers.isEmpty()) return;
                    Lifecycle lifecycle = ViewabilityTracker.this.lifecycle;
                    final OnChangeAction onChangeAction = new OnChangeAction();
                    final OnStopAction onStopAction = new OnStopAction();
                    // Nothing in subscribe calls updateViewable directly; checks start from change
                    // events delivered through this binding.
                    subscription = LifecycleBinderKt.bind(
                            lifecycle,
                            onChangeAction,
                            onStopAction
                    );
                }
            });
        }
        subscribers.add(subscriber);
    }

    private final void stopTracking() {
        // Pushes false to each subscriber and removes every callback (null token), ending the poll
        // loop; the binding stays, so a later change event starts it again.
        for (TrackerSubscriber subscriber : subscribers) {
            subscriber.onViewableChanged(false);
        }
        handler.removeCallbacksAndMessages(null);
    }

    private final void unsubscribe(TrackerSubscriber subscriber) {
        if (subscribers.isEmpty()) return;
        subscribers.remove(subscriber);
        if (subscribers.isEmpty()) {
            // May be null if the last subscriber left before the bind task ran; that task then
            // returns without binding.
            Subscription subscription = ViewabilityTracker.this.subscription;
            if (subscription != null) {
                subscription.cancel();
            }
            stopTracking();
        }
    }

    public final Disposable subscribe(Function1<? super Boolean, Unit> onNext) {
        if (onNext == null) {
            Intrinsics.checkNotNullParameter(onNext, "onNext");
            throw null;
        }
        TrackerSubscriber subscriber = new TrackerSubscriber(this, onNext);
        subscribe(subscriber);
        return subscriber;
    }

    /**
     * Forwards every value until disposed; dispose runs once and removes it from the tracker.
     */
    private static final class TrackerSubscriber implements Disposable {

        public final ViewabilityTracker parent;
        public final Function1<? super Boolean, Unit> downStream;
        public boolean disposed;

        public TrackerSubscriber(ViewabilityTracker parent,
                                 Function1<? super Boolean, Unit> downStream) {
            if (parent == null) {
                Intrinsics.checkNotNullParameter(parent, "parent");
                throw null;
            }
            if (downStream == null) {
                Intrinsics.checkNotNullParameter(downStream, "downStream");
                throw null;
            }
            this.parent = parent;
            this.downStream = downStream;
        }

        public final void onViewableChanged(boolean viewable) {
            if (disposed) return;
            downStream.invoke(viewable);
        }

        @Override
        public void dispose() {
            if (disposed) return;
            disposed = true;
            parent.unsubscribe(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }

    /**
     * Kotlin function reference to updateViewable, wrapped in InvokeRunnable for posting; invoke
     * returns Unit, so InvokeRunnable's non-null check passes.
     */
    final class UpdateViewableFunction extends FunctionReference implements Function0 {

        public final void call() {
            ViewabilityTracker.this.updateViewable();
        }

        @Override
        public final String getName() {
            return "updateViewable";
        }

        @Override
        public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(ViewabilityTracker.class);
        }

        @Override
        public final String getSignature() {
            return "updateViewable()V";
        }

        @Override
        public Object invoke() {
            call();
            return Unit.INSTANCE;
        }

        UpdateViewableFunction(ViewabilityTracker tracker) {
            super(0, tracker);
        }
    }

    /**
     * Lifecycle change handler: runs a check at once, which also replaces the pending poll and
     * restarts its timer.
     */
    final class OnChangeAction extends Lambda implements Function1 {

        private final void onEvent(LifecycleEvent it) {
            if (it == null) {
                Intrinsics.checkNotNullParameter(it, "it");
                throw null;
            }
            updateViewable();
        }

        @Override
        public Object invoke(Object obj) {
            onEvent((LifecycleEvent) obj);
            return Unit.INSTANCE;
        }

        OnChangeAction() {
            super(1);
        }
    }

    /**
     * Lifecycle stop handler: reports not viewable and clears pending checks, keeping the
     * subscribers.
     */
    final class OnStopAction extends Lambda implements Function1 {

        private final void onEvent(LifecycleEvent it) {
            if (it == null) {
                Intrinsics.checkNotNullParameter(it, "it");
                throw null;
            }
            stopTracking();
        }

        @Override
        public Object invoke(Object obj) {
            onEvent((LifecycleEvent) obj);
            return Unit.INSTANCE;
        }

        OnStopAction() {
            super(1);
        }
    }
}
