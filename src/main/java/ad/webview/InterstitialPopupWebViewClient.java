/*
 * Handles navigations inside popup windows that the interstitial page opens. Each navigation that
 * passes the interstitial's loadReported and touched checks is sent as an ACTION_VIEW intent
 * through a PendingIntent to another app, and AdmobWVInterstitial.reportClickThrough is called
 * after it is sent. Both overloads read their state from the InterstitialChromeClient that created
 * this client.
 */
package ad.webview;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.mediation.AdmobWVInterstitial;

/**
 * Popup client for interstitial pages. A navigation goes to another app only when
 * interstitial.loadReported and interstitial.touched are both true.
 */
public class InterstitialPopupWebViewClient extends WebViewClient {
    public final InterstitialChromeClient interstitialChromeClient;

    public InterstitialPopupWebViewClient(InterstitialChromeClient mChromeClient) {
        interstitialChromeClient = mChromeClient;
    }

    /**
     * Overload for API 24 and above. It returns false for a null view, or before load and touch,
     * and returns true for every other URL.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String targetUrl = request.getUrl().toString();
        if (view != null){
            if (targetUrl != null) {

                try {
                    // This check sits inside the try, so an exception thrown while reading the
                    // flags is swallowed and the method returns true.
                    if (!interstitialChromeClient.interstitial.loadReported || !interstitialChromeClient.interstitial.touched) {
                        return false;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(targetUrl);
                    intent.setData(uri);
                    String bpak = interstitialChromeClient.interstitial.launchPackage(targetUrl, interstitialChromeClient.context);
                    // A non-empty package name limits the intent to that app. With an empty one,
                    // any app that handles the URL may open it.
                    if (! bpak.isEmpty()) intent.setPackage(bpak);
                    PendingIntent launchPending = PendingIntent.getActivity(interstitialChromeClient.context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    launchPending.send();
                    // Called only after send() returns, so a launch that throws never reaches the
                    // click-through report.
                    AdmobWVInterstitial.reportClickThrough(interstitialChromeClient.interstitial);

                }
                catch (Exception ecp) {

                }

                // Returned even when the launch failed, so a URL that passed the gate is never
                // loaded inside the popup.
                return true;
            }
        }

        return false;
    }

    /**
     * String overload for older devices. All four gates are folded into one condition that gives
     * false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String targetUrl) {

        try {
            if (view == null || targetUrl == null || !interstitialChromeClient.interstitial.loadReported || !interstitialChromeClient.interstitial.touched) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(targetUrl);
            intent.setData(uri);
            String bpak = interstitialChromeClient.interstitial.launchPackage(targetUrl, interstitialChromeClient.context);
            if (! bpak.isEmpty()) intent.setPackage(bpak);
            PendingIntent launchPending = PendingIntent.getActivity(interstitialChromeClient.context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            launchPending.send();
            AdmobWVInterstitial.reportClickThrough(interstitialChromeClient.interstitial);
        }
        catch (Exception acp) {

        }

        // Reached after a successful launch or a swallowed exception, so in both cases the popup
        // does not load the URL.
        return true;
    }

}
