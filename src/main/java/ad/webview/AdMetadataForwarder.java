/*
 * Forwards an ad-metadata change from one object held by the adapter to another. When
 * onAdMetadataChanged fires, it reads the metadata Bundle through AbstractAdViewAdapter.b and
 * hands it on through AbstractAdViewAdapter.a, and does nothing unless both lookups are non-null.
 */
package ad.webview;

import android.os.Bundle;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * Passes the ad's changed metadata on through the adapter.
 */
public final class AdMetadataForwarder extends c.b.b.a.a.h.a_2 {
    public final AbstractAdViewAdapter adapter;

    public AdMetadataForwarder(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onAdMetadataChanged() {
        // Both lookups are checked before either is used, so a change that arrives while either
        // value is null is dropped rather than kept for later.
        if (AbstractAdViewAdapter.b(adapter) != null) {
            if (AbstractAdViewAdapter.a(adapter) != null) {
                Bundle bundle = AbstractAdViewAdapter.b(adapter).a_5.getAdMetadata();
                AbstractAdViewAdapter.a(adapter).zzb(bundle);
            }
        }
    }
}
