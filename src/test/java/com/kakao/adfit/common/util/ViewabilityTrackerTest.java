/*
 * Tests ViewabilityTracker and ViewExposure on a 300 × 100 view laid out in a real activity.
 * ActivityLifecycle is a minimal Lifecycle: it always reports RESUMED, sends ON_RESUME when an
 * observer registers, and forwards events the test sends. This lets the test stop and restart the
 * tracker. cover adds black views above the ad to hide part of it.
 */
package com.kakao.adfit.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityTrackerTest {

    /** An activity's lifecycle as far as the tracker needs it: a resumed one that can stop. */
    static final class ActivityLifecycle extends Lifecycle {
        final List<LifecycleEventObserver> observers = new ArrayList<>();

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Observers must be LifecycleEventObserver, or the cast throws. Each new one gets
            // ON_RESUME at once.
            observers.add((LifecycleEventObserver) observer);
            ((LifecycleEventObserver) observer).onStateChanged(() -> this, Event.ON_RESUME);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return State.RESUMED;
        }

        void send(Event event) {
            // Iterates over a copy, so an observer removing itself during the callback does not
            // break the loop.
            for (LifecycleEventObserver observer : new ArrayList<>(observers)) {
                observer.onStateChanged(() -> this, event);
            }
        }
    }

    private Activity activity;
    private FrameLayout content;
    private View ad;

    @Before
    public void layOut() {
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        content = new FrameLayout(activity);
        ad = new View(activity);
        ad.setBackgroundColor(Color.BLUE);
        content.addView(ad, new FrameLayout.LayoutParams(300, 100));
        activity.setContentView(content);
        // Runs the layout pass, so the ad has its 300 × 100 size before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cover(int left, int width) {
        View cover = new View(activity);
        cover.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, 100);
        params.leftMargin = left;
        // Added after the ad, so the FrameLayout draws it on top, 100 tall at the given left
        // margin.
        content.addView(cover, params);
        shadowOf(Looper.getMainLooper()).idle();
        return cover;
    }

    @Test
    public void pollsWhileSubscribedAndStopsWithTheLifecycle() {
        ActivityLifecycle lifecycle = new ActivityLifecycle();
        ViewabilityTracker tracker = new ViewabilityTracker(lifecycle, ad, 0, 0, 0.5f, 0f, 200);
        final List<Boolean> seen = new ArrayList<>();
        Disposable subscriber = tracker.subscribe(viewable -> { seen.add(viewable); return Unit.INSTANCE; });
        // The first check on subscribe reports true. Each 200 ms poll then reports again, even
        // when the value is unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), seen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(true, true), seen);

        // A full-width cover turns the next poll to false.
        cover(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(true, true, false), seen);

        // ON_STOP brings one more check, false since the cover is still there, and then no polls
        // at all over 1000 ms.
        lifecycle.send(Lifecycle.Event.ON_STOP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(true, true, false, false), seen);

        // Each change checks at once; polling starts again, one loop however many changes came.
        lifecycle.send(Lifecycle.Event.ON_START);
        lifecycle.send(Lifecycle.Event.ON_RESUME);
        // Anything reported during the two sends is cleared. The single false after 200 ms shows
        // that one polling loop runs, not two.
        seen.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(false), seen);

        assertEquals(1, lifecycle.observers.size());
        // The tracker's lone lifecycle observer is removed on dispose.
        subscriber.dispose();
        assertTrue(subscriber.isDisposed());
        assertTrue(lifecycle.observers.isEmpty());
    }

    @Test
    public void smallOffScreenOrMostlyCoveredViewsAreNotExposed() {
        assertTrue(ViewExposure.isExposed(ad, 300, 100, 0.5f, 0f));
        // The same view passes with 300 and 100 but fails with 320 and 50, so only those two
        // arguments differ in outcome.
        assertFalse(ViewExposure.isExposed(ad, 320, 50, 0.5f, 0f));

        // Shifted 250 px left, only 50 of its 300 px stay in the window, and the view is not
        // exposed.
        ad.setTranslationX(-250);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ViewExposure.isExposed(ad, 0, 0, 0.5f, 0f));
        ad.setTranslationX(0);

        // A 120 px cover hides 40% of the 300 px width and the view is still exposed. At 200 px,
        // about 67% is hidden and it is not.
        View cover = cover(0, 120);
        assertTrue(ViewExposure.isExposed(ad, 0, 0, 0.5f, 0f));
        cover.getLayoutParams().width = 200;
        cover.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ViewExposure.isExposed(ad, 0, 0, 0.5f, 0f));
        // With the cover at alpha 0.4 and the last argument 0.5f, the same 200 px overlap no
        // longer keeps the view from being exposed.
        cover.setAlpha(0.4f);
        assertTrue(ViewExposure.isExposed(ad, 0, 0, 0.5f, 0.5f));
    }
}
