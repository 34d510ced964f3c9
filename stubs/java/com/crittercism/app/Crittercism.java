package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the crash reporter's SDK (a crash-reporting service, not rebuilt here): it reports
 * nothing.
 */
public final class Crittercism {
    private Crittercism() {
    }

    /**
     * Does nothing here, unlike Crittercism, which starts crash reporting.
     */
    public static void initialize(Context context, String appId) {
    }
}
