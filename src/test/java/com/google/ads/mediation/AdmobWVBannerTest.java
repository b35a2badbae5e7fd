/*
 * Exercises the WebView banner under Robolectric; each test starts from a banner requested for the
 * ad URL plus a click pattern. The shadow WebView loads nothing, so the tests call the web view
 * client's hooks directly and drive pages and touches with the shared helpers. They check which
 * page outcomes report loaded and which report a failure code, that navigations leave the web view
 * only after a touch, and that the click sequence is reported once however many click-throughs
 * follow.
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdmobWVBannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingListener listener = new RecordingListener();
    private final AdmobWVBanner banner = new AdmobWVBanner();
    private WebView webView;
    private WebViewClient client;

    @Before
    public void requestBanner() {
        // The text after '|' is a regular expression, hence the escaped dot; it lets click/42
        // match while pixel.png does not.
        banner.requestBannerAd(app, listener, AD_URL + "|https://ads\\.test/click/.*");
        webView = banner.webView;
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void loadsTheAdUrlAndReportsALongPageOnce() {
        assertEquals(AD_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        finishPage(webView, LONG_PAGE);
        // A second finish of the same page must not report again, so loaded is expected once.
        finishPage(webView, LONG_PAGE);
        assertEquals(Collections.singletonList("loaded"), listener.events);
        assertSame(webView, listener.adView);
    }

    @Test
    public void aShortPageFailsWithCode0() {
        finishPage(webView, SHORT_PAGE);
        assertEquals(Collections.singletonList("failed 0"), listener.events);
    }

    @Test
    public void errorsOnTheAdUrlOrTheSentinelFailWithCode3() {
        // Errors for other resources on the page are ignored; only errors on the ad URL itself
        // count.
        client.onReceivedError(webView, request("https://ads.test/pixel.png"), error());
        client.onReceivedHttpError(webView, request("https://ads.test/pixel.png"), response(404));
        assertEquals(Collections.emptyList(), listener.events);

        client.onReceivedError(webView, request(AD_URL), error());
        // The page finishing after the main-frame error must not turn the failure into loaded.
        finishPage(webView, LONG_PAGE);
        assertEquals(Collections.singletonList("failed 3"), listener.events);

        RecordingListener second = new RecordingListener();
        AdmobWVBanner other = new AdmobWVBanner();
        other.requestBannerAd(app, second, AD_URL);
        WebViewClient otherClient = shadowOf(other.webView).getWebViewClient();
        // On this second banner, which has no click pattern, an HTTP error on the ad URL and a
        // navigation to the wvxerror URL each report failed 3.
        otherClient.onReceivedHttpError(other.webView, request(AD_URL), response(500));
        assertTrue(otherClient.shouldOverrideUrlLoading(other.webView, request("wvxerror://wvxerror/")));
        assertEquals(Arrays.asList("failed 3", "failed 3"), second.events);
    }

    @Test
    public void aTouchedAdOpensNavigationsInAnotherAppAndReportsTheClickOnce() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.test/item"));
        // Registers a browser as the one default handler for this exact URL, so the launch is
        // pinned to its package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        finishPage(webView, LONG_PAGE);
        // Navigations are handed to other apps only after a touch that follows the load.
        touch(webView);

        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://shop.test/item")));
        Intent started = nextLaunch();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.test/item", started.getDataString());
        assertEquals("com.example.browser", started.getPackage());

        // No app is registered for this URL, so the launch carries no package and the system
        // chooses.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.test/")));
        started = nextLaunch();
        assertEquals("https://other.test/", started.getDataString());
        assertNull(started.getPackage());
        // Both launches together yield a single clicked, opened, left sequence, because the click
        // is reported only for the first.
        assertEquals(Arrays.asList("loaded", "clicked", "opened", "left"), listener.events);
    }

    @Test
    public void withoutATouchNavigationsStayInTheWebView() {
        finishPage(webView, LONG_PAGE);
        // Without a touch the client returns false, letting the web view load the URL itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://shop.test/item")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aMatchingResourceOpensAndStopsThePage() {
        finishPage(webView, LONG_PAGE);
        touch(webView);
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // A resource outside the click pattern starts nothing.
        client.onLoadResource(webView, "https://ads.test/pixel.png");
        assertNull(shadowOf(app).getNextStartedActivity());
        // A matching resource is launched as a view intent for that URL.
        client.onLoadResource(webView, "https://ads.test/click/42");
        assertEquals("https://ads.test/click/42", nextLaunch().getDataString());
        assertEquals(Arrays.asList("loaded", "clicked", "opened", "left"), listener.events);
    }

    @Test
    public void aPopupHandsItsNavigationsOver() {
        finishPage(webView, LONG_PAGE);
        touch(webView);
        // Navigations in a popup of the touched banner leave the app too and report the banner's
        // click.
        WebView popup = openPopup(webView);
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("https://shop.test/popup")));
        assertEquals("https://shop.test/popup", nextLaunch().getDataString());
        assertEquals(Arrays.asList("loaded", "clicked", "opened", "left"), listener.events);
    }

    /**
     * Builds a host-lookup WebResourceError to pass to onReceivedError.
     */
    static WebResourceError error() {
        return new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "host lookup"; }
        };
    }

    /**
     * An HTML error response with the given status, no headers and no body stream, to pass to
     * onReceivedHttpError.
     */
    static WebResourceResponse response(int status) {
        return new WebResourceResponse("text/html", "UTF-8", status, "Error", Collections.emptyMap(), null);
    }
}
