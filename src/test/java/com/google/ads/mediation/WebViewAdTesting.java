package com.google.ads.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;

/** Plays the WebView engine's part, which Robolectric's WebView leaves out. */
final class WebViewAdTesting {
    static final String AD_URL = "https://ads.test/ad";
    static final String LONG_PAGE = '"' + "<head></head><body>" + "x".repeat(200) + "</body>" + '"';
    static final String SHORT_PAGE = "\"<head></head><body></body>\"";

    static void finishPage(WebView webView, String pageHtml) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, AD_URL);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(pageHtml);
    }

    static void touch(WebView webView) {
        long now = SystemClock.uptimeMillis();
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
