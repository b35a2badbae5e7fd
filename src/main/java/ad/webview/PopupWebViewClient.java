/*
 * Handles navigations inside popup windows that the banner page opens. When the banner is both
 * loaded and touched, the target URL becomes an ACTION_VIEW intent sent through a PendingIntent,
 * and the click, open and leave-application callbacks fire the first time only. Both overloads
 * read the banner and context from the BannerChromeClient that created this client.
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

/**
 * Client for popup windows opened by the banner page. It takes over a navigation only when
 * banner.loadReported and banner.touched are both true.
 */
public class PopupWebViewClient extends WebViewClient {

    public final BannerChromeClient chromeClient;

    public PopupWebViewClient(BannerChromeClient mChromeClient) {
        chromeClient = mChromeClient;
    }

    /**
     * Overload for API 24 and above. It returns false for a null view, a null URL or before the
     * load-and-touch gate passes.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String targetUrl = request.getUrl().toString();
        if (view != null){
            if (targetUrl != null) {

                try {
                    // When this gate fails, control leaves the try without returning and reaches
                    // return false, so the popup loads the URL itself.
                    if (chromeClient.banner.loadReported && chromeClient.banner.touched) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(targetUrl);
                        intent.setData(uri);
                        // A non-empty package name limits the intent to that app. An empty one
                        // leaves the choice to Android.
                        String bpak = chromeClient.banner.launchPackage(targetUrl, chromeClient.context);
                        if (! bpak.isEmpty()) intent.setPackage(bpak);
                        // Android 12 and later require the mutability flag, so FLAG_IMMUTABLE is
                        // needed for this call to work there.
                        PendingIntent launchPending = PendingIntent.getActivity(chromeClient.context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        launchPending.send();
                        // clickReported limits the three click callbacks to one round per banner,
                        // however many links are launched.
                        if (! chromeClient.banner.clickReported) {

                            // clickReported is set even when the listener is null, so a listener
                            // attached later never gets this click.
                            if (chromeClient.banner.listener != null) {
                                chromeClient.banner.listener.onAdClicked();
                                chromeClient.banner.listener.onAdOpened();
                                chromeClient.banner.listener.onAdLeftApplication();
                            }

                            chromeClient.banner.clickReported = true;
                        }

                        return true;
                    }
                }
                catch (Exception ecp) {
                    // A failed launch still returns true, so the popup neither loads the URL nor
                    // reports the click.
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * String overload for older devices. Unlike the request-based one, it returns true after a
     * swallowed exception by falling through to the last return.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String targetUrl) {

        try {
            // Any one of these conditions gives false, so the popup loads the URL normally until
            // the banner is loaded and has been touched.
            if (view == null || targetUrl == null || !chromeClient.banner.loadReported || !chromeClient.banner.touched) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(targetUrl);
            intent.setData(uri);
            String bpak = chromeClient.banner.launchPackage(targetUrl, chromeClient.context);
            if (! bpak.isEmpty()) intent.setPackage(bpak);
            PendingIntent launchPending = PendingIntent.getActivity(chromeClient.context, 1503, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            launchPending.send();
            // Callbacks fire only on the first successful launch. A second launched link opens the
            // app but reports nothing.
            if (! chromeClient.banner.clickReported) {

                if (chromeClient.banner.listener != null) {
                    chromeClient.banner.listener.onAdClicked();
                    chromeClient.banner.listener.onAdOpened();
                    chromeClient.banner.listener.onAdLeftApplication();
                }

                chromeClient.banner.clickReported = true;
            }
        }
        catch (Exception acp) {

        }

        // Reached after a successful launch or a swallowed exception, so a URL that passed the
        // gate is not loaded inside the popup.
        return true;
    }

}
