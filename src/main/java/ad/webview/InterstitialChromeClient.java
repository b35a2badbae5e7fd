/*
 * Gives the interstitial page working popup windows. Each window the page asks for gets a new
 * WebView whose navigations go to an InterstitialPopupWebViewClient, which reads this client's
 * interstitial and context.
 */
package ad.webview;

import android.content.Context;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.ads.mediation.AdmobWVInterstitial;

public class InterstitialChromeClient extends WebChromeClient {

    public final Context context;
    public final AdmobWVInterstitial interstitial;

    public InterstitialChromeClient(AdmobWVInterstitial anInterstitial, Context ctx) {
        interstitial = anInterstitial;
        context = ctx;
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        WebView newWebView = new WebView(view.getContext());
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        // The new WebView is placed in the transport before sendToTarget returns it to the opening
        // page, and returning true confirms that the window exists.
        resultMsg.sendToTarget();

        newWebView.setWebViewClient(new InterstitialPopupWebViewClient(this));

        return true;

    }

}
