/*
 * Gives the banner page working popup windows. Each window the page asks for gets a fresh WebView,
 * and that WebView's navigations go to a PopupWebViewClient that reads this client's banner and
 * context.
 */
package ad.webview;

import android.content.Context;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.ads.mediation.AdmobWVBanner;

public class BannerChromeClient extends WebChromeClient {
    public final AdmobWVBanner banner;
    public final Context context;

    public BannerChromeClient(AdmobWVBanner aBanner, Context ctx) {
        banner = aBanner;
        context = ctx;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        WebView newWebView = new WebView(view.getContext());
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        // The transport must carry the new WebView before sendToTarget hands it back to the
        // opening page, and returning true tells WebView that the window was created.
        resultMsg.sendToTarget();

        newWebView.setWebViewClient(new PopupWebViewClient(this));

        return true;

    }

}
