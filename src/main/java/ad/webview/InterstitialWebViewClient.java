/*
 * Decides when a WebView interstitial counts as loaded or failed, and when a navigation becomes a
 * click-through to another app. Success runs from onPageFinished, through InterstitialHtmlCallback
 * on API 19 and above or directly, into notifyPageReady. Failures come from the wvxerror marker
 * URL, from load errors on the ad url and from HTTP status 400 or above. Clicks are caught in both
 * shouldOverrideUrlLoading overloads and in onLoadResource, which launch an ACTION_VIEW intent
 * through a PendingIntent and then call AdmobWVInterstitial.reportClickThrough. All methods share
 * loadReported, touched and listener on the AdmobWVInterstitial.
 */
package ad.webview;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.ads.mediation.AdmobWVInterstitial;

/**
 * Handles interstitial load and click reporting. A URL goes to another app only when
 * interstitial.loadReported and interstitial.touched are both true.
 */
public class InterstitialWebViewClient extends WebViewClient {
    /**
     * The ad page's own address. Error callbacks compare it with the failing URL so that errors
     * from sub-resources do not fail the ad.
     */
    public final String url;
    public final AdmobWVInterstitial interstitial;
    public final Context context;

    public InterstitialWebViewClient(AdmobWVInterstitial anInterstitial, Context ctx, String anUrl) {
        interstitial = anInterstitial;
        context = ctx;
        url = anUrl;
    }

    /**
     * Reports success at most once. If the listener throws, failure is reported and loadReported
     * stays false, so a later finished page retries.
     */
    public final void notifyPageReady() {
        if (!interstitial.loadReported) {
            if (interstitial.listener != null) {
                try {
                    // loadReported is set only after this call returns.
                    interstitial.listener.a();

                    interstitial.loadReported = true;
                } catch (Exception ecp) {
                    interstitial.listener.onAdFailedToLoad(0);
                }

            }
        }

    }

    /**
     * Static entry point used by InterstitialHtmlCallback once the page HTML is long enough.
     */
    public static void handlePageReady(InterstitialWebViewClient webClient) {
        webClient.notifyPageReady();
    }

    /**
     * Overload for API 24 and above. The String overload below holds the same logic for older
     * devices, and the two must be kept in step.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){
        String reqUrl = request.getUrl().toString();
        if (reqUrl != null){
            if (reqUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                // Setting loadReported first keeps notifyPageReady from reporting success after
                // this failure.
                interstitial.loadReported = true;
                interstitial.listener.onAdFailedToLoad(3);
                return true;
            }
            if (view != null){
                if (interstitial.loadReported) {
                    if (interstitial.touched) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(reqUrl);
                            intent.setData(uri);
                            // A non-empty package name limits the intent to that app. An empty one
                            // lets Android choose a handler.
                            String bpak = interstitial.launchPackage(reqUrl, context);
                            if (! bpak.isEmpty()) intent.setPackage(bpak);
                            // Android 12 and later require the mutability flag, so FLAG_IMMUTABLE
                            // is needed for getActivity to succeed there.
                            PendingIntent launchPending = PendingIntent.getActivity(context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            launchPending.send();
                            // Called only after send() returns. A failed launch is swallowed, and
                            // control goes on to return false.
                            AdmobWVInterstitial.reportClickThrough(interstitial);

                            return true;
                        }
                        catch (Exception ex) {

                        }
                    }
                }
            }
        }
        // The WebView loads the URL itself whenever a gate fails or the launch threw.
        return false;
    }

    /**
     * Older, String-based overload with the same steps as the request-based one.
     */
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String reqUrl){

        if (reqUrl != null){
            if (reqUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                interstitial.loadReported = true;
                interstitial.listener.onAdFailedToLoad(3);
                return true;
            }
            if (view != null){
                if (interstitial.loadReported) {
                    if (interstitial.touched) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(reqUrl);
                            intent.setData(uri);
                            // A null package name makes isEmpty throw, and the catch turns that
                            // into the return false below.
                            String bpak = interstitial.launchPackage(reqUrl, context);
                            if (! bpak.isEmpty()) intent.setPackage(bpak);
                            PendingIntent launchPending = PendingIntent.getActivity(context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            launchPending.send();
                            AdmobWVInterstitial.reportClickThrough(interstitial);
                            return true;
                        }
                        catch (Exception ex) {

                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * onPageFinished can run more than once, and the loadReported guard in notifyPageReady keeps
     * later runs from reporting success twice.
     */
    @Override
    public void onPageFinished(WebView view, String u) {

        if (Build.VERSION.SDK_INT >= 19) {
            // Available from API 19. The result arrives as a JSON-encoded string, and
            // InterstitialHtmlCallback checks its length.
            view.evaluateJavascript("(function(){return document.getElementsByTagName('html')[0].innerHTML})();",
                    new InterstitialHtmlCallback(this));
        }
        else {
            // Below API 19 the HTML cannot be read, so a finished page is reported as ready.
            notifyPageReady();
        }

        super.onPageFinished(view, u);
    }

    @Override
    public void onLoadResource (WebView view, String rurl) {

        try {
            if (interstitial.loadReported) {
                WebView.HitTestResult hr = view.getHitTestResult();
                if (hr != null) {
                    // HitTestResult types start at UNKNOWN_TYPE, which is 0, so this passes for
                    // any result that is returned.
                    if (hr.getType() >= 0) {

                        if (interstitial.touched) {
                            if (rurl != null) {
                                // interstitial.clickPattern must match the whole URL, because
                                // String.matches anchors both ends.
                                if ((interstitial.clickPattern != null) && (rurl.matches(interstitial.clickPattern))) {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse(rurl);
                                        intent.setData(uri);
                                        String bpak = interstitial.launchPackage(rurl, context);
                                        if (! bpak.isEmpty()) intent.setPackage(bpak);
                                        PendingIntent launchPending = PendingIntent.getActivity(context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                        launchPending.send();
                                        AdmobWVInterstitial.reportClickThrough(interstitial);


                                    }
                                    catch (Exception ecp) {

                                    }

                                    // Runs even when the launch threw, so a URL that matches
                                    // clickPattern is not loaded in the interstitial.
                                    view.stopLoading();
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {

        }

    }

    /**
     * Callback with an integer error code. Only a failure of the exact ad url, or of the wvxerror
     * marker, is reported.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (interstitial.listener != null) {
            if (failingUrl != null) {
                if (url != null) {
                    if (failingUrl.equals(url) || failingUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                        interstitial.loadReported = true;
                        interstitial.listener.onAdFailedToLoad(3);
                    }
                }
            }

        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {

        if ((request != null) && (error != null)) {

            // The description feeds only debugMsg and does not affect whether a failure is
            // reported.
            String desc = error.getDescription().toString();

            String failingUrl = request.getUrl().toString();

            if (interstitial.listener != null) {
                if (failingUrl != null) {
                    if (url != null) {
                        if (failingUrl.equals(url) || failingUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                            interstitial.loadReported = true;
                            interstitial.listener.onAdFailedToLoad(3);
                        }
                    }
                }

            }

            String debugMsg = "WVNativeAd OnAdFailed " + desc;
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // Acts only before loadReported is true, and only for status 400 or above on the exact ad
        // url.
        if (interstitial.listener != null) {
            if (! interstitial.loadReported) {
                // Status 400 or above counts. For example, 404 on the ad url fails the ad, while
                // 302 or 204 do nothing.
                int code = errorResponse.getStatusCode();
                if (code >= 400) {
                    String failingUrl = request.getUrl().toString();
                    // An exact string comparison, so a redirect target or an extra trailing slash
                    // does not count as the ad url.
                    if (failingUrl.equals(url)) {
                        interstitial.loadReported = true;
                        interstitial.listener.onAdFailedToLoad(3);
                    }
                }
            }
        }
    }


}
