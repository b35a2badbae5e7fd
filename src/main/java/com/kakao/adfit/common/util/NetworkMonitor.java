/*
 * Shares one connectivity broadcast receiver among any number of callers, each of whom gets a
 * Disposable subscription. The first subscriber reads the current state and registers the receiver
 * on its application context. Each broadcast stores the new state in the static isConnected and
 * passes it to every subscriber, which forwards it only when it differs from the last value it
 * saw. Disposing the last subscriber unregisters the receiver, and a broadcast that finds no
 * subscribers unregisters it too. All state is static, so every caller shares it.
 */
package com.kakao.adfit.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkMonitor {

    /**
     * Copy-on-write, so a subscriber can be added or removed while updateConnected iterates,
     * without a ConcurrentModificationException.
     */
    public static final CopyOnWriteArrayList<NetworkSubscriber> subscribers;
    public static final NetworkMonitor INSTANCE;
    public static BroadcastReceiver receiver;
    public static boolean isConnected;

    static {
        NetworkMonitor networkMonitor = new NetworkMonitor();
        INSTANCE = networkMonitor;
        subscribers = new CopyOnWriteArrayList<NetworkSubscriber>();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (context == null) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    throw null;
                }
                if (intent == null) {
                    Intrinsics.checkNotNullParameter(intent, "intent");
                    throw null;
                }
                // A broadcast delivered after the last subscriber has left unregisters the
                // receiver instead of reading the network.
                if (subscribers.isEmpty()) {
                    networkMonitor.unregisterReceiver(context, this);
                    return;
                }
                networkMonitor.updateConnected(NetworkUtil.isNetworkConnected(context));
            }

        };
    }

    private final void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException;
        // exceptions are swallowed because both this path and unsubscribe may unregister the same
        // receiver.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    private final void unsubscribe(NetworkSubscriber subscriber) {
        if (subscribers.isEmpty()) return;
        subscribers.remove(subscriber);
        if (subscribers.isEmpty()) {
            // Every subscriber holds an application context, which is the context the receiver was
            // registered on.
            Context context = subscriber.getContext();
            unregisterReceiver(context, receiver);
        }
    }

    private final void updateConnected(boolean connected) {
        isConnected = connected;
        for (NetworkSubscriber subscriber : subscribers) {
            subscriber.onConnectionChanged(connected);
        }
    }

    private final void subscribe(NetworkSubscriber subscriber) {
        // Checked before the add, so the receiver is registered only when the list goes from empty
        // to one subscriber.
        boolean firstSubscriber = subscribers.isEmpty();
        if (firstSubscriber) {
            Context context = subscriber.getContext();
            // The state is read before registering, so the emit below has a current value even if
            // no broadcast has arrived yet.
            updateConnected(NetworkUtil.isNetworkConnected(context));
            context.registerReceiver(
                    receiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            );
        }
        subscribers.add(subscriber);
        // emit delivers unconditionally, which gives the new subscriber the current state and sets
        // its lastValue baseline.
        subscriber.emit(isConnected);
    }

    public final Disposable subscribe(Context context, Function1<? super Boolean, Unit> onNext) {
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
        if (onNext == null) {
            Intrinsics.checkNotNullParameter(onNext, "onNext");
            throw null;
        }
        // Only the application context is kept, never the caller's own context such as an
        // Activity.
        Context ctx = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "context.applicationContext");
        NetworkSubscriber subscriber = new NetworkSubscriber(ctx, this, onNext);
        subscribe(subscriber);
        return subscriber;
    }

    private static final class NetworkSubscriber implements Disposable {

        public final Context context;
        public final NetworkMonitor parent;
        public final Function1<? super Boolean, Unit> downStream;
        public boolean disposed;
        /**
         * Starts false; onConnectionChanged compares against it to drop repeated values.
         */
        public boolean lastValue;

        public final Context getContext() {
            return context;
        }

        public final void emit(boolean bConnected) {
            if (disposed) return;
            lastValue = bConnected;
            downStream.invoke(bConnected);
        }

        @Override
        public void dispose() {
            // Dispose runs once; later calls return without touching the subscriber list.
            if (disposed) return;
            disposed = true;
            parent.unsubscribe(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        /**
         * Example: with lastValue true, a broadcast reporting true does nothing, while a later
         * false is stored and forwarded.
         */
        public final void onConnectionChanged(boolean connected) {
            if (disposed) return;
            if (lastValue != connected) {
                lastValue = connected;
                downStream.invoke(connected);
            }
        }

        public NetworkSubscriber(Context context, NetworkMonitor parent, Function1<? super Boolean, Unit> downStream) {
            if (context == null) {
                Intrinsics.checkNotNullParameter(context, "context");
                throw null;
            }
            if (parent == null) {
                Intrinsics.checkNotNullParameter(parent, "parent");
                throw null;
            }
            if (downStream == null) {
                Intrinsics.checkNotNullParameter(downStream, "downStream");
                throw null;
            }
            this.context = context;
            this.parent = parent;
            this.downStream = downStream;
        }
    }
}
