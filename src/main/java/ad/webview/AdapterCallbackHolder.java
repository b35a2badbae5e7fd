/*
 * Keeps a reference to an AbstractAdViewAdapter while implementing c.b.b.a.a.h.d_2, and declares
 * no methods of its own.
 */
package ad.webview;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdapterCallbackHolder implements c.b.b.a.a.h.d_2 {
    public final AbstractAdViewAdapter adapter;

    public AdapterCallbackHolder(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }
}
