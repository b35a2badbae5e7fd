/*
 * Decides when a WebView banner counts as loaded or failed, and when a navigation becomes a click
 * sent to another app. Success runs from onPageFinished, through PageHtmlCallback on API 19 and
 * above or straight into notifyPageReady below that. Failures come from the wvxerror marker URL,
 * from load errors on the ad url and from HTTP status 400 or above. Clicks are caught in both
 * shouldOverrideUrlLoading overloads and in onLoadResource, which build an ACTION_VIEW intent,
 * send it through a PendingIntent and report the click once through banner.clickReported. Every
 * method reads or writes the same fields on the AdmobWVBanner.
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

import com.google.ads.mediation.AdmobWVBanner;

/**
 * Handles the banner's load and click reporting. banner.loadReported turns true on success or on a
 * reported failure. URLs are launched in another app only once banner.loadReported and
 * banner.touched are both true.
 */
public class BannerWebViewClient extends WebViewClient {
    /**
     * The ad page's own address. Error callbacks compare it with the failing URL so that errors
     * from sub-resources are not reported as a failed ad.
     */
    public final String url;
    public final AdmobWVBanner banner;
    public final Context context;

    public BannerWebViewClient(AdmobWVBanner aBanner, Context ctx, String anUrl) {
        banner = aBanner;
        context = ctx;
        url = anUrl;
    }

    /**
     * Reports success at most once and is skipped once banner.loadReported is true. If the listener
     * throws, failure is reported and loadReported stays false, so the next finished page tries
     * again.
     */
    public final void notifyPageReady(WebView webView) {
        if (! banner.loadReported) {
            if (banner.listener != null) {
                try {
                    // loadReported is set only after this call returns, so a throw leaves the
                    // banner still unreported.
                    banner.listener.a(webView);

                    banner.loadReported = true;
                }
                catch (Exception ecp) {
                    banner.listener.onAdFailedToLoad(0);
                }

            }
        }

    }

    /**
     * Static entry point used by PageHtmlCallback once the page HTML has passed its length check.
     */
    public static void handlePageReady(BannerWebViewClient webClient , WebView webView) {
        webClient.notifyPageReady(webView);
    }

    /**
     * Overload that WebView calls on API 24 and above. The String overload below repeats the same
     * logic for older devices, so a change to one must be made in the other as well.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){
        String reqUrl = request.getUrl().toString();
        if (reqUrl != null){
            if (reqUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                // Setting loadReported first keeps notifyPageReady from reporting success after
                // this failure.
                banner.loadReported = true;
                banner.listener.onAdFailedToLoad(3);
                return true;
            }
            if (view != null){
                    // Until loadReported and touched are both true, control falls to return false
                    // and the navigation stays inside the WebView.
                    if (banner.loadReported) {
                        if (banner.touched) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(reqUrl);
                                intent.setData(uri);
                                // A non-empty package name limits the intent to that app. With an
                                // empty one, Android picks any app that handles the URL.
                                String bpak = banner.launchPackage(reqUrl, context);
                                if (! bpak.isEmpty()) intent.setPackage(bpak);
                                // Android 12 and later require every PendingIntent to state its
                                // mutability, so FLAG_IMMUTABLE is needed for this call to succeed
                                // there.
                                PendingIntent launchPending = PendingIntent.getActivity(context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                launchPending.send();
                                // clickReported limits the three click callbacks to one round per
                                // banner.
                                if (! banner.clickReported) {
                                    if (banner.listener != null) {
                                        banner.listener.onAdClicked();
                                        banner.listener.onAdOpened();
                                        banner.listener.onAdLeftApplication();
                                    }
                                    banner.clickReported = true;
                                }

                                // Returning true stops the WebView from loading a URL that has
                                // already been handed to another app.
                                return true;
                            }
                            catch (Exception ex) {

                            }
                        }
                    }
            }
        }
        // Reached when a gate fails or when the launch threw and the catch swallowed it. In either
        // case the WebView loads the URL itself.
        return false;
    }

    /**
     * Older, String-based overload with the same gates and launch steps as the request-based one
     * above.
     */
    @Override
    public boolean shouldOverrideUrlLoading (WebView view, String reqUrl){

        if (reqUrl != null){
            // Same whole-string match as in the request-based overload.
            if (reqUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                banner.loadReported = true;
                banner.listener.onAdFailedToLoad(3);
                return true;
            }
            if (view != null){
                if (banner.loadReported) {
                    if (banner.touched) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(reqUrl);
                            intent.setData(uri);
                            // If launchPackage returns null, isEmpty throws, the catch swallows it
                            // and the method falls through to return false.
                            String bpak = banner.launchPackage(reqUrl, context);
                            if (! bpak.isEmpty()) intent.setPackage(bpak);
                            PendingIntent launchPending = PendingIntent.getActivity(context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            launchPending.send();
                            if (! banner.clickReported) {
                                if (banner.listener != null) {
                                    banner.listener.onAdClicked();
                                    banner.listener.onAdOpened();
                                    banner.listener.onAdLeftApplication();
                                }
                                banner.clickReported = true;
                            }

                            // Reached only after send() succeeded, so the click is reported only
                            // for launches that went out.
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
     * onPageFinished can run more than once for a page, and the loadReported guard in
     * notifyPageReady keeps a second run from reporting success again.
     */
    @Override
    public void onPageFinished(WebView view, String u) {

        if (Build.VERSION.SDK_INT >= 19) {
            // evaluateJavascript exists only from API 19. It delivers the result as a JSON-encoded
            // string, so the length that PageHtmlCallback checks includes the quotes and escape
            // characters.
            view.evaluateJavascript("(function(){return document.getElementsByTagName('html')[0].innerHTML})();",
                    new PageHtmlCallback(this, view));
        }
        else {
            // Below API 19 the HTML cannot be read, so any finished page is treated as ready.
            notifyPageReady(view);
        }

        super.onPageFinished(view, u);
    }

    @Override
    public void onLoadResource (WebView view, String rurl) {

        try {
            if (banner.loadReported) {
                WebView.HitTestResult hr = view.getHitTestResult();
                if (hr != null) {
                    // HitTestResult type constants start at UNKNOWN_TYPE, which is 0, so this
                    // passes for any result that is returned.
                    if (hr.getType() >= 0) {

                        if (banner.touched) {

                            if (rurl != null) {
                                // banner.clickPattern must match the whole resource URL, because
                                // String.matches anchors both ends.
                                if ((banner.clickPattern != null) && (rurl.matches(banner.clickPattern))) {
                                    try {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        Uri uri = Uri.parse(rurl);
                                                        intent.setData(uri);
                                                        // A launch that throws here is swallowed by the
                                                        // inner catch, and control still reaches
                                                        // stopLoading.
                                                        String bpak = banner.launchPackage(rurl, context);
                                                        if (! bpak.isEmpty()) intent.setPackage(bpak);
                                                        PendingIntent launchPending = PendingIntent.getActivity(context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                                        launchPending.send();
                                                        if (! banner.clickReported) {
                                                            if (banner.listener != null) {
                                                                banner.listener.onAdClicked();
                                                                banner.listener.onAdOpened();
                                                                banner.listener.onAdLeftApplication();
                                                            }
                                                            banner.clickReported = true;
                                                        }


                                    }
                                    catch (Exception ecp) {

                                    }

                                    // Runs even when the launch failed, so a URL that matches
                                    // clickPattern does not go on loading inside the banner.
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
     * Callback with an integer error code. A failure is reported only when the failing URL equals
     * url exactly or is the wvxerror marker.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (banner.listener != null) {
            if (failingUrl != null) {
                if (url != null) {
                    // If the listener was null when the error arrived, nothing is reported and
                    // loadReported stays unchanged.
                    if (failingUrl.equals(url) || failingUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                        banner.loadReported = true;
                        banner.listener.onAdFailedToLoad(3);
                    }
                }
            }

        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {

        if ((request != null) && (error != null)) {

            // The description feeds only debugMsg and plays no part in whether a failure is
            // reported.
            String desc = error.getDescription().toString();

            String failingUrl = request.getUrl().toString();

            if (banner.listener != null) {
                if (failingUrl != null) {
                    if (url != null) {
                        if (failingUrl.equals(url) || failingUrl.matches("^(wvxerror|http)://wvxerror/$")) {
                            banner.loadReported = true;
                            banner.listener.onAdFailedToLoad(3);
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
        // url. A 404 image inside the page is ignored.
        if (banner.listener != null) {
            if (! banner.loadReported) {
                // The status code is read only once it is known that the listener exists and that
                // no outcome has been reported yet.
                int code = errorResponse.getStatusCode();
                if (code >= 400) {
                    String failingUrl = request.getUrl().toString();
                    if (failingUrl.equals(url)) {
                        banner.loadReported = true;
                        banner.listener.onAdFailedToLoad(3);
                    }
                }
            }
        }
    }

}
