/*
 * Decides whether a loaded interstitial page really has content, from the HTML that
 * InterstitialWebViewClient.onPageFinished reads through evaluateJavascript.
 */
package ad.webview;

import android.webkit.ValueCallback;

public class InterstitialHtmlCallback implements ValueCallback<String> {
    public final InterstitialWebViewClient webClient;

    public InterstitialHtmlCallback(InterstitialWebViewClient aWebClient) {
        webClient = aWebClient;
    }

    @Override
    public void onReceiveValue(String pageHtml) {

        // A null result or one shorter than 200 characters counts as a failed load. For example, a
        // returned string of 150 characters reports onAdFailedToLoad(0).
        if ((pageHtml != null) && (pageHtml.length() >= 200)) {

            InterstitialWebViewClient.handlePageReady(webClient);
        }
        else {
            // The loadReported check keeps this failure from following a success already reported
            // for an earlier page.
            if ((webClient.interstitial.listener != null) && (! webClient.interstitial.loadReported)) {
                webClient.interstitial.loadReported = true;
                webClient.interstitial.listener.onAdFailedToLoad(0);
            }
        }
    }
}
