// Stand-in for the second ad network's banner view (an ad service, not rebuilt here): it fetches
// no ad. loadAd() reports failed for an empty client id and loaded otherwise; a click reports
// clicked.
package com.kakao.adfit.ads;

import android.content.Context;
import android.view.View;

public class BannerAdView extends View {
    private String clientId;
    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onAdClicked();
            }
        });
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener == null) return;
        if (clientId == null || clientId.isEmpty()) {
            listener.onAdFailed(AdError.INVALID_CLIENT_ID.getErrorCode());
        } else {
            listener.onAdLoaded();
        }
    }
}
