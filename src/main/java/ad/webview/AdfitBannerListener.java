package ad.webview;

import com.google.ads.mediation.AdmobAdfitBanner;
import com.kakao.adfit.ads.AdListener;

/**
 * Passes AdFit banner events on to banner.listener. Every callback does nothing while it is null.
 */
public class AdfitBannerListener implements AdListener {
    public final AdmobAdfitBanner banner;

    public AdfitBannerListener(AdmobAdfitBanner banner){
        this.banner = banner;
    }


    @Override
    public void onAdLoaded() {
        if (banner.listener != null) {
            banner.listener.a(banner.adView);

        }
    }

    @Override
    public void onAdFailed(int errorCode) {
        if(banner.listener != null){
            // The AdFit errorCode is not passed on, so every failure reports 3.
            banner.listener.onAdFailedToLoad(3);
        }
    }

    @Override
    public void onAdClicked() {
        if(banner.listener != null) {
            // This path has no clickReported check, so every click reports all three callbacks
            // again.
            banner.listener.onAdClicked();
            banner.listener.onAdOpened();
            banner.listener.onAdLeftApplication();

        }
    }
}
