/*
 * Drives the second network's banner custom event under Robolectric and records what it reports.
 * It expects a non-empty client id to load the banner view, and a click on that view to report
 * clicked, opened and left application. An empty id must fail with code 3, and the error exception
 * must keep its AdError and reject null arguments.
 */
package com.google.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.kakao.adfit.ads.AdError;
import com.kakao.adfit.common.util.AdErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdfitBannerTest {
    private final RecordingListener listener = new RecordingListener();
    private final AdmobAdfitBanner banner = new AdmobAdfitBanner();

    @Test
    public void anIdLoadsTheBannerViewAndAClickReportsTheClick() {
        banner.requestBannerAd(RuntimeEnvironment.getApplication(), listener, "client-1");
        // The view passed to loaded must be the adapter's own adView.
        assertSame(banner.adView, listener.adView);
        listener.adView.performClick();
        assertEquals(Arrays.asList("loaded", "clicked", "opened", "left"), listener.events);
    }

    @Test
    public void anEmptyIdFailsWithCode3() {
        banner.requestBannerAd(RuntimeEnvironment.getApplication(), listener, "");
        // The failure must be the only event, with no loaded event before it.
        assertEquals(Collections.singletonList("failed 3"), listener.events);
    }

    @Test
    public void adErrorExceptionKeepsTheErrorAndRefusesNulls() {
        AdErrorException exception = new AdErrorException(AdError.INVALID_CLIENT_ID, "no id");
        assertSame(AdError.INVALID_CLIENT_ID, exception.getAdError());
        assertEquals(AdError.INVALID_CLIENT_ID.getErrorCode(), exception.getErrorCode());
        assertEquals("no id", exception.getMessage());
        assertThrows(NullPointerException.class, () -> new AdErrorException(null, "no id"));
        assertThrows(NullPointerException.class, () -> new AdErrorException(AdError.INVALID_CLIENT_ID, null));
    }
}
