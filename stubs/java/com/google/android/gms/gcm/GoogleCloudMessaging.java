package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Cloud Messaging (a device service, not rebuilt): register hands out a
 * registration id made from the app and the sender ids.
 */
public final class GoogleCloudMessaging {
    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        // The id is made locally here, where real GCM register fetches one from Google's servers.
        return "gcm:" + packageName + ":" + String.join(",", senderIds);
    }
}
