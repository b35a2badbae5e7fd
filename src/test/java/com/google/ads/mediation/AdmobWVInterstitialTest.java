/*
 * Drives AdmobWVInterstitial under Robolectric. WebViewAdTesting fires the page callbacks, and
 * RecordingListener turns each callback into a string. Before each test, requestInterstitial
 * issues a request and captures the WebView and its WebViewClient. Tests then call the client's
 * callbacks directly and compare the listener's whole ordered event list, so any extra, missing or
 * reordered callback fails.
 */
package com.google.ads.mediation;

import static com.google.ads.mediation.WebViewAdTesting.AD_URL;
import static com.google.ads.mediation.WebViewAdTesting.LONG_PAGE;
import static com.google.ads.mediation.WebViewAdTesting.SHORT_PAGE;
import static com.google.ads.mediation.WebViewAdTesting.finishPage;
import static com.google.ads.mediation.WebViewAdTesting.nextLaunch;
import static com.google.ads.mediation.WebViewAdTesting.openPopup;
import static com.google.ads.mediation.WebViewAdTesting.request;
import static com.google.ads.mediation.WebViewAdTesting.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdmobWVInterstitialTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final RecordingListener listener = new RecordingListener();
    private final AdmobWVInterstitial interstitial = new AdmobWVInterstitial();
    private WebView webView;
    private WebViewClient client;

    @Before
    public void requestInterstitial() {
        interstitial.requestInterstitialAd(activity, listener, AD_URL + "|https://ads\\.test/click/.*");
        webView = interstitial.webView;
        // The client is captured once because the tests call its callbacks themselves.
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsTheAdUrlAndFollowsTheBannersRules() {
        assertEquals(AD_URL, shadowOf(webView).getLastLoadedUrl());
        finishPage(webView, LONG_PAGE);
        // The page finishes a second time with the same long body, yet the listener still holds a
        // single "loaded".
        finishPage(webView, LONG_PAGE);
        assertEquals(Collections.singletonList("loaded"), listener.events);

        // A second interstitial with its own listener checks failures. The sequence is an
        // empty-bodied page, an error for another URL, an error and an HTTP 404 for the ad URL,
        // then a long page. It yields exactly two failures, codes 0 then 3, and no "loaded", even
        // after the long page finishes.
        RecordingListener shortPage = new RecordingListener();
        AdmobWVInterstitial other = new AdmobWVInterstitial();
        other.requestInterstitialAd(activity, shortPage, AD_URL);
        finishPage(other.webView, SHORT_PAGE);
        WebViewClient otherClient = shadowOf(other.webView).getWebViewClient();
        otherClient.onReceivedError(other.webView, request("https://ads.test/pixel.png"), AdmobWVBannerTest.error());
        otherClient.onReceivedError(other.webView, request(AD_URL), AdmobWVBannerTest.error());
        otherClient.onReceivedHttpError(other.webView, request(AD_URL), AdmobWVBannerTest.response(404));
        finishPage(other.webView, LONG_PAGE);
        assertEquals(Arrays.asList("failed 0", "failed 3"), shortPage.events);
    }

    @Test
    public void showsFullScreenAndTheCloseControlClosesIt() {
        finishPage(webView, LONG_PAGE);
        // Showing puts the WebView in a dialog layout at full width, with a Button labelled
        // "Close" as the layout's second child (index 1).
        interstitial.showInterstitial();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup layout = (ViewGroup) webView.getParent();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        Button close = (Button) layout.getChildAt(1);
        assertEquals("Close", close.getText().toString());

        // The click dismisses the dialog, and the listener sees "opened" and "closed" after
        // "loaded", in that order.
        close.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("loaded", "opened", "closed"), listener.events);
    }

    @Test
    public void aTouchedAdOpensNavigationsResourcesAndPopupsInAnotherApp() {
        finishPage(webView, LONG_PAGE);
        // Before any touch, the navigation is not overridden, so the WebView keeps it, and no
        // activity is started.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://shop.test/item")));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // A single ACTION_DOWN is enough to count as a touch for the checks that follow.
        touch(webView);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://shop.test/item")));
        assertEquals("https://shop.test/item", nextLaunch().getDataString());

        // With the hit test result set to UNKNOWN_TYPE, a resource load that matches the request's
        // pattern is still launched.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        client.onLoadResource(webView, "https://ads.test/click/42");
        assertEquals("https://ads.test/click/42", nextLaunch().getDataString());

        // A popup's own client overrides and launches too. Each of the three launches adds
        // "clicked" then "left", giving the six entries after "loaded".
        WebView popup = openPopup(webView);
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("https://shop.test/popup")));
        assertEquals("https://shop.test/popup", nextLaunch().getDataString());
        assertEquals(Arrays.asList("loaded", "clicked", "left", "clicked", "left", "clicked", "left"), listener.events);
    }
}
