/*
 * Closes the interstitial whenever the view it is attached to is clicked, whatever the
 * interstitial's load or touch state.
 */
package ad.webview;

import android.view.View;

import com.google.ads.mediation.AdmobWVInterstitial;

public class InterstitialClickListener implements View.OnClickListener {
    public final AdmobWVInterstitial interstitial;

    public InterstitialClickListener(AdmobWVInterstitial anInterstitial) {
        interstitial = anInterstitial;
    }


    @Override
    public void onClick(View v) {
        // Every click calls interstitial.close(), with no flag check.
        interstitial.close();
    }
}
