package ad.webview;

import android.view.MotionEvent;
import android.view.View;

import com.google.ads.mediation.AdmobWVBanner;

public class BannerTouchListener implements View.OnTouchListener {

    public final AdmobWVBanner banner;

    public BannerTouchListener(AdmobWVBanner aBanner) {
        banner = aBanner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches count only once loadReported is true. An ACTION_DOWN then sets touched, and
        // nothing here clears it.
        if (banner.loadReported) {
            if (event != null) {
                int action = event.getAction();
                switch(action) {
                    case(MotionEvent.ACTION_DOWN):
                        banner.touched = true;

                }
            }
        }

        // false lets the WebView still handle the touch.
        return false;
    }

}
