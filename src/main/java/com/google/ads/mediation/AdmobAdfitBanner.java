package com.google.ads.mediation;

import android.content.Context;

import ad.webview.AdfitBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter;
import com.kakao.adfit.ads.BannerAdView;

/**
 * Custom event for the second ad network's banner. The server parameter is its client id.
 */
public class AdmobAdfitBanner {
    public CustomEventAdapter.b_2 b;
    public BannerAdView c_3;

    public void requestBannerAd(Context context, CustomEventAdapter.b_2 listener, String serverParameter) {
        b = listener;
        c_3 = new BannerAdView(context);
        c_3.setClientId(serverParameter);
        c_3.setAdListener(new AdfitBannerListener(this));
        c_3.loadAd();
    }
}
