package com.kakao.adfit.ads;

/**
 * Banner events of the ad network.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
