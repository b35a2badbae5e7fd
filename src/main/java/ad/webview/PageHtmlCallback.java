/*
 * Turns the HTML string that BannerWebViewClient.onPageFinished reads into a load result for the
 * banner, keeping the WebView so that handlePageReady can pass it on.
 */
package ad.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class PageHtmlCallback implements ValueCallback<String> {

    public final BannerWebViewClient webClient;
    public final WebView webView;

    public PageHtmlCallback(BannerWebViewClient aClient, WebView aWebView) {
        webClient = aClient;
        webView = aWebView;
    }

    @Override
    public void onReceiveValue(String pageHtml) {

        // A null string, or one under 200 characters, is treated as a failed load. For example, a
        // 120-character result reports onAdFailedToLoad(0).
        if ((pageHtml != null) && (pageHtml.length() >= 200)) {

            BannerWebViewClient.handlePageReady(webClient, webView);
        }
        else {
            // The loadReported check stops this failure from overriding a success reported for an
            // earlier page.
            if ((webClient.banner.listener != null) && (! webClient.banner.loadReported)) {
                webClient.banner.loadReported = true;
                webClient.banner.listener.onAdFailedToLoad(0);
            }
        }
    }
}
