/*
 * Constants that identify the SDK to the server. The private constructor keeps the class from
 * being instantiated.
 */
package com.ralnevan.android.ad.info;

/**
 * The ad SDK's name and version, as sent to the server.
 */
public final class SdkInfo {
    public static final String SDK_NAME = "ralnevan-ad";
    private static final String SDK_VERSION = "1.19.0";

    private SdkInfo() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * A fixed string that does not vary with the OS version.
     */
    public static String getTargetWithOs() {
        return "native-android";
    }
}
