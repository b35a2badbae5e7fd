package ad.webview;

import com.google.ads.mediation.AdmobAdfitBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.kakao.adfit.ads.AdListener;

/**
 * Passes AdFit banner events on to banner.b. Every callback does nothing while banner.b is null.
 */
public class AdfitBannerListener implements AdListener {
    public final AdmobAdfitBanner banner;

    public AdfitBannerListener(AdmobAdfitBanner banner){
        this.banner = banner;
    }


    @Override
    public void onAdLoaded() {
        if (banner.b != null) {
            ((CustomEventAdapter.b_2) banner.b).a(banner.c_3);

        }
    }

    @Override
    public void onAdFailed(int i) {
        String debugMsg = "onAdFailed " + i;
        if(banner.b != null){
            // The AdFit code i is not passed on, so every failure reports 3.
            banner.b.onAdFailedToLoad(3);
        }
    }

    @Override
    public void onAdClicked() {
        if(banner.b != null) {
            // This path has no c_3 check, so every click reports all three callbacks again.
            banner.b.onAdClicked();
            banner.b.onAdOpened();
            banner.b.onAdLeftApplication();

        }
    }
}
