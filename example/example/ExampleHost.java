package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.mediation.AdmobAdfitBanner;
import com.google.ads.mediation.AdmobWVBanner;
import com.google.ads.mediation.AdmobWVInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the ad host's part under Robolectric: requests the WebView banner and interstitial for the
 * ad URL (-Dad.url), shows the interstitial once it loaded, and requests the second network's
 * banner for the client id (-Dclient.id), printing each event the host is told. Robolectric's
 * WebView loads nothing, so this plays the engine's part with the page in -Dpage.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    static final class PrintingListener implements CustomEventAdapter.b_2, CustomEventAdapter.a_2 {
        final String ad;
        boolean loaded;

        PrintingListener(String ad) {
            this.ad = ad;
        }

        void print(String event) {
            System.out.println(ad + ": " + event);
        }

        @Override public void a(View adView) { loaded = true; print("loaded " + adView.getClass().getSimpleName()); }
        @Override public void a() { loaded = true; print("loaded"); }
        @Override public void onAdFailedToLoad(int errorCode) { print("failed to load, code " + errorCode); }
        @Override public void onAdClicked() { print("clicked"); }
        @Override public void onAdOpened() { print("opened"); }
        @Override public void onAdLeftApplication() { print("left application"); }
        @Override public void onAdClosed() { print("closed"); }
    }

    @Test
    public void run() throws Exception {
        String adUrl = System.getProperty("ad.url");
        String pageHtml = new String(Files.readAllBytes(Paths.get(System.getProperty("page"))), StandardCharsets.UTF_8);
        Activity activity = Robolectric.setupActivity(Activity.class);

        AdmobWVBanner banner = new AdmobWVBanner();
        banner.requestBannerAd(activity, new PrintingListener("WebView banner"), adUrl);
        finishPage(banner.webView, pageHtml);

        AdmobWVInterstitial interstitial = new AdmobWVInterstitial();
        PrintingListener interstitialListener = new PrintingListener("WebView interstitial");
        interstitial.requestInterstitialAd(activity, interstitialListener, adUrl);
        finishPage(interstitial.webView, pageHtml);
        if (interstitialListener.loaded) {
            interstitial.showInterstitial();
        }

        new AdmobAdfitBanner().requestBannerAd(activity, new PrintingListener("second network's banner"),
                System.getProperty("client.id", ""));
    }

    /** The engine's part: the page finished, and the script that reads it gets its HTML. */
    static void finishPage(WebView webView, String pageHtml) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(pageHtml));
    }
}
