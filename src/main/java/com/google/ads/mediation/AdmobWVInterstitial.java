/*
 * Loads the ad page in a JavaScript-enabled web view, wired to its own web view client, chrome
 * client and touch listener, and on demand shows that same view full screen in a dialog with a
 * close button. requestInterstitialAd must run before showInterstitial, since it creates webView
 * and stores the listener and clickPattern that those hooks read. The dialog field links showing
 * and closing: showInterstitial sets it and reports opened, and close clears it and reports
 * closed. Parsing the server parameter and finding the launch package go through the banner's
 * static helpers.
 */
package com.google.ads.mediation;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import ad.webview.InterstitialChromeClient;
import ad.webview.InterstitialClickListener;
import ad.webview.InterstitialTouchListener;
import ad.webview.InterstitialWebViewClient;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

/**
 * Custom event that shows a web page full screen. The server parameter has the banner's form.
 */
public class AdmobWVInterstitial {
    public CustomEventAdapter.a_2 listener;
    // The load result was reported.
    public boolean loadReported;
    // The ad was touched after it loaded.
    public boolean touched;
    public String clickPattern;
    public WebView webView;
    public Dialog dialog;

    public void requestInterstitialAd(Context context, CustomEventAdapter.a_2 listener, String serverParameter) {
        this.listener = listener;
        // For "u|p" the page loads u and clickPattern is p; a parameter with no '|' leaves
        // clickPattern null.
        String[] parameter = AdmobWVBanner.splitServerParameter(serverParameter);
        clickPattern = parameter[1];
        webView = AdmobWVBanner.newAdWebView(context);
        webView.setWebViewClient(new InterstitialWebViewClient(this, context, parameter[0]));
        webView.setWebChromeClient(new InterstitialChromeClient(this, context));
        webView.setOnTouchListener(new InterstitialTouchListener(this));
        webView.loadUrl(parameter[0]);
    }

    public void showInterstitial() {
        Context context = webView.getContext();
        FrameLayout layout = new FrameLayout(context);
        // addView needs a web view with no parent, and the view stays in this layout after close,
        // so the ad is shown once per request.
        layout.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new InterstitialClickListener(this));
        layout.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout);
        dialog.show();
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    public String launchPackage(String url, Context ctx) {
        return AdmobWVBanner.defaultPackage(url, ctx);
    }

    /**
     * Closes the shown interstitial.
     */
    public void close() {
        // Makes close a no-op before any show and on a repeated call, so onAdClosed is reported
        // once per shown dialog.
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        dialog = null;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * Reports a click-through that was opened in another app.
     */
    public static void reportClickThrough(AdmobWVInterstitial interstitial) {
        if (interstitial.listener != null) {
            interstitial.listener.onAdClicked();
            interstitial.listener.onAdLeftApplication();
        }
    }
}
