// Stand-in for the ad host's SDK (not served here): only the listener types that the custom
// events call. The ad host hands in an implementation of each.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public final class CustomEventAdapter {

    /** The host's banner listener. */
    public interface b_2 {
        void a(View adView);

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();

        void onAdOpened();

        void onAdLeftApplication();
    }

    /** The host's interstitial listener. */
    public interface a_2 {
        void a();

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onAdClicked();

        void onAdLeftApplication();

        void onAdClosed();
    }
}
