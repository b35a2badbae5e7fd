package ad.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class PageHtmlCallback implements ValueCallback {

    public final BannerWebViewClient webClient;
    public final WebView webView;

    public PageHtmlCallback(BannerWebViewClient aClient, WebView aWebView) {
        webClient = aClient;
        webView = aWebView;
    }

    @Override
    public void onReceiveValue(Object o) {
        String pageHtml = (String) o;

        // The value is the JSON-quoted innerHTML. Under 200 characters counts as a failed page;
        // for example "<head></head><body></body>" gives 28.
        if ((pageHtml != null) && (pageHtml.length() >= 200)) {

            BannerWebViewClient.handlePageReady(webClient, webView);

            String debugMsg = "WVNativeAd onPageFinished " + pageHtml.length();
        }
        else {
            if ((webClient.banner.listener != null) && (! webClient.banner.loadReported)) {
                webClient.banner.loadReported = true;
                webClient.banner.listener.onAdFailedToLoad(0);
            }
        }
    }
}
