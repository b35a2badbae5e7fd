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

        // Touches count only once d is true. An ACTION_DOWN then sets e, and nothing here clears
        // it.
        if (banner.d) {
            if (event != null) {
                int action = event.getAction();
                switch(action) {
                    case(MotionEvent.ACTION_DOWN):
                        banner.e = true;

                }
            }
        }

        // false lets the WebView still handle the touch.
        return false;
    }

}
