/*
 * Implements both listener interfaces, so one instance can serve either ad kind in a test. Each
 * callback appends a fixed string to events, with the error code appended for failures. Tests
 * assert on the list in order.
 */
package com.google.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

import java.util.ArrayList;
import java.util.List;

/** Plays the ad host's listener: records each event it gets. */
public class RecordingListener implements CustomEventAdapter.b_2, CustomEventAdapter.a_2 {
    /**
     * Holds entries in arrival order; a failure reads like "failed 3".
     */
    public final List<String> events = new ArrayList<>();
    public View adView;

    @Override
    public void a(View adView) {
        // Keeps the most recent view handed over, for tests that inspect the ad view.
        this.adView = adView;
        events.add("loaded");
    }

    @Override
    public void a() {
        // Records the same "loaded" as the view-taking callback, so both load paths read alike in
        // assertions.
        events.add("loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        events.add("failed " + errorCode);
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdOpened() {
        events.add("opened");
    }

    @Override
    public void onAdLeftApplication() {
        events.add("left");
    }

    @Override
    public void onAdClosed() {
        events.add("closed");
    }
}
