/*
 * Marks the interstitial as touched when a finger goes down on the view it is attached to, but
 * only after the load has been reported. The web clients need that flag before they send any URL
 * to another app.
 */
package ad.webview;

import android.view.MotionEvent;
import android.view.View;

import com.google.ads.mediation.AdmobWVInterstitial;

public class InterstitialTouchListener implements View.OnTouchListener {
    public final AdmobWVInterstitial interstitial;

    public InterstitialTouchListener(AdmobWVInterstitial anInterstitial) {
        interstitial = anInterstitial;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches count only once loadReported is true. ACTION_DOWN then sets touched, and nothing
        // here clears it.
        if (interstitial.loadReported) {
            if (event != null) {
                int action = event.getAction();
                switch(action) {
                    case(MotionEvent.ACTION_DOWN):
                        interstitial.touched = true;

                }
            }
        }

        // Returning false leaves the event unconsumed, so the view still gets the touch and links
        // in the page keep working.
        return false;
    }

}
