/*
 * Starts a new thread for each fetch and stores the result in one static field that getId reads.
 * getId returns null until a fetch has completed, and each later fetch overwrites the value.
 */
package com.ralnevan.android.ad.internal;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ralnevan.android.ad.util.AdLogger;

/**
 * The device's advertising id, fetched from Google Play services off the main thread. The
 * callback runs on that thread once the id (or null, when it cannot be had) is known.
 */
public final class AdvertisingId {

    public interface Callback {
        void onComplete();
    }

    private static volatile String id;

    private AdvertisingId() {
    }

    public static void fetch(final Context context, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // When the user has limited ad tracking, null is stored instead of the id.
                    id = info.isLimitAdTrackingEnabled() ? null : info.getId();
                } catch (Exception e) {
                    AdLogger.logException("AdvertisingId", "could not get the advertising id", e);
                    id = null;
                }
                // Called after id has been written on both the success and the failure path, so
                // the callback can read getId.
                callback.onComplete();
            }
        }).start();
    }

    public static String getId() {
        return id;
    }
}
