package com.google.ads.mediation;

import android.content.Context;

import ad.webview.AdfitBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.kakao.adfit.ads.BannerAdView;

/**
 * Custom event for the second ad network's banner. The server parameter is its client id.
 */
public class AdmobAdfitBanner {
    public CustomEventAdapter.b_2 listener;
    public BannerAdView adView;

    public void requestBannerAd(Context context, CustomEventAdapter.b_2 listener, String serverParameter) {
        this.listener = listener;
        adView = new BannerAdView(context);
        adView.setClientId(serverParameter);
        adView.setAdListener(new AdfitBannerListener(this));
        adView.loadAd();
    }
}
