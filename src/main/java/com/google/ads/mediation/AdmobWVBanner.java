package com.google.ads.mediation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import ad.webview.BannerChromeClient;
import ad.webview.BannerTouchListener;
import ad.webview.BannerWebViewClient;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

/**
 * Custom event that shows a web page as a banner. The server parameter is the ad URL, optionally
 * followed by '|' and the pattern (clickPattern) of resource URLs that count as a click-through.
 */
public class AdmobWVBanner {
    public CustomEventAdapter.b_2 listener;
    // The click callbacks were sent.
    public boolean clickReported;
    // The load result was reported.
    public boolean loadReported;
    // The ad was touched after it loaded.
    public boolean touched;
    public String clickPattern;
    public WebView webView;

    public void requestBannerAd(Context context, CustomEventAdapter.b_2 listener, String serverParameter) {
        this.listener = listener;
        String[] parameter = splitServerParameter(serverParameter);
        clickPattern = parameter[1];
        webView = newAdWebView(context);
        webView.setWebViewClient(new BannerWebViewClient(this, context, parameter[0]));
        webView.setWebChromeClient(new BannerChromeClient(this, context));
        webView.setOnTouchListener(new BannerTouchListener(this));
        webView.loadUrl(parameter[0]);
    }

    public String launchPackage(String url, Context ctx) {
        return defaultPackage(url, ctx);
    }

    /**
     * The package of the one app that opens url by default; "" when none does or a chooser would
     * ask, which leaves the choice to the system.
     */
    static String defaultPackage(String url, Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ResolveInfo info = ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return "";
        }
        return info.activityInfo.packageName;
    }

    /**
     * "url|pattern" gives {url, pattern}; "url" alone gives {url, null}.
     */
    static String[] splitServerParameter(String serverParameter) {
        String[] parts = serverParameter.split("\\|", 2);
        return new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : null};
    }

    /**
     * JavaScript reads the page HTML; multiple windows make the page's popups reach onCreateWindow.
     */
    static WebView newAdWebView(Context context) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        return webView;
    }
}
