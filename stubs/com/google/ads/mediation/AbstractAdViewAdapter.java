// Stand-in for the ad host's SDK (not served here): the adapter that holds the ad's metadata
// source and the host's metadata listener, with the two accessors that AdMetadataForwarder calls.
package com.google.ads.mediation;

import android.os.Bundle;

public abstract class AbstractAdViewAdapter {
    public MetadataListener listener;
    public AdHolder ad;

    public static MetadataListener a(AbstractAdViewAdapter adapter) {
        return adapter.listener;
    }

    public static AdHolder b(AbstractAdViewAdapter adapter) {
        return adapter.ad;
    }

    public interface MetadataListener {
        void zzb(Bundle metadata);
    }

    public interface MetadataSource {
        Bundle getAdMetadata();
    }

    public static final class AdHolder {
        public final MetadataSource a_5;

        public AdHolder(MetadataSource source) {
            a_5 = source;
        }
    }
}
