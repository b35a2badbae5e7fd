/*
 * Checks that a NetworkMonitor subscriber gets the current state at once and then each change, and
 * that a repeated state is not sent again. It also checks that all subscribers share one broadcast
 * receiver, removed when the last one disposes. setConnected drives each change: it sets the
 * shadow ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION and runs the main
 * looper.
 */
package com.kakao.adfit.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void setConnected(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so idling it runs the receiver before the
        // caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subscribersGetTheStateAtOnceThenEachChange() {
        setConnected(true);
        final List<Boolean> first = new ArrayList<>();
        final List<Boolean> second = new ArrayList<>();
        Disposable a = NetworkMonitor.INSTANCE.subscribe(app, connected -> { first.add(connected); return Unit.INSTANCE; });
        Disposable b = NetworkMonitor.INSTANCE.subscribe(app, connected -> { second.add(connected); return Unit.INSTANCE; });
        assertEquals(Collections.singletonList(true), first);
        // Two subscribers, yet a single receiver is registered.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());

        setConnected(false);
        // The second disconnect repeats the state and adds nothing to either list.
        setConnected(false);
        assertEquals(Arrays.asList(true, false), first);
        assertEquals(Arrays.asList(true, false), second);

        a.dispose();
        assertTrue(a.isDisposed());
        // After a disposes, only b sees the reconnect.
        setConnected(true);
        assertEquals(Arrays.asList(true, false), first);
        assertEquals(Arrays.asList(true, false, true), second);

        assertFalse(b.isDisposed());
        b.dispose();
        assertTrue(b.isDisposed());
        // Once the last subscriber disposes, no receiver remains registered.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size());
    }
}
