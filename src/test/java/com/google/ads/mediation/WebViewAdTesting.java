/*
 * Helpers the tests call to make a Robolectric WebView behave as if a page ran, all acting through
 * the WebView's shadow. finishPage fires onPageFinished and then answers the last evaluated script
 * with given HTML. touch dispatches a press, and nextLaunch pops the next started activity.
 * openPopup asks the chrome client for a new window, and request builds a fixed top-level GET.
 * These helpers need the code under test to have installed its WebViewClient and WebChromeClient
 * first.
 */
package com.google.ads.mediation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** Plays the WebView engine's part, which Robolectric's WebView leaves out. */
final class WebViewAdTesting {
    static final String AD_URL = "https://ads.test/ad";
    /**
     * evaluateJavascript delivers results as JSON values, so the HTML is wrapped in quotes.
     * LONG_PAGE has a 200-character body; SHORT_PAGE has an empty body.
     */
    static final String LONG_PAGE = '"' + "<head></head><body>" + "x".repeat(200) + "</body>" + '"';
    static final String SHORT_PAGE = "\"<head></head><body></body>\"";

    static void finishPage(WebView webView, String pageHtml) {
        // onPageFinished runs first, so a script the client evaluates there is the callback
        // answered on the next line.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AD_URL);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(pageHtml);
    }

    static void touch(WebView webView) {
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now, at coordinates (10, 10) with no meta state.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The next started activity, launched through an immutable PendingIntent as targets from 31 on require. */
    static Intent nextLaunch() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With FLAG_NO_CREATE, getActivity returns null unless a PendingIntent with the same
        // request code and an equal intent already exists. The assertion therefore proves the
        // launch went through one.
        assertNotNull(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 1503, started,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        return started;
    }

    /** The page opens a window: returns the popup WebView that the chrome client supplied. */
    static WebView openPopup(WebView webView) {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        // onCreateWindow must return true and put its WebView into the transport, which is read
        // back below.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        return transport.getWebView();
    }

    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            // Every request looks like a user-initiated main-frame GET with no redirect and no
            // headers.
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
