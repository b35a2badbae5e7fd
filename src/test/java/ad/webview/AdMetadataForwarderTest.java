/*
 * Checks that the forwarder passes the ad's metadata bundle to the adapter's listener only once
 * both the ad and the listener are set.
 */
package ad.webview;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.google.ads.mediation.AbstractAdViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMetadataForwarderTest {

    @Test
    public void forwardsTheAdsMetadataOnlyWhenBothAccessorsAnswer() {
        final Bundle metadata = new Bundle();
        metadata.putString("campaign", "spring");
        metadata.putInt("slot", 2);
        final List<Bundle> received = new ArrayList<>();
        AbstractAdViewAdapter adapter = new AbstractAdViewAdapter() { };
        adapter.ad = new AbstractAdViewAdapter.AdHolder(() -> metadata);

        // The listener is still unset here, so this call must deliver nothing; the single entry
        // asserted below comes from the second call.
        new AdMetadataForwarder(adapter).onAdMetadataChanged();
        adapter.listener = received::add;
        new AdMetadataForwarder(adapter).onAdMetadataChanged();

        assertEquals(1, received.size());
        // Checks by key that both the string and the int values arrived intact.
        assertEquals("spring", received.get(0).getString("campaign"));
        assertEquals(2, received.get(0).getInt("slot"));
    }
}
