/*
 * Builds a fresh DeviceInfo on each getInstance call from cached settings and the current system
 * properties, and answers questions about the installed app and the phone network through the
 * Context. fromContext adds a completeness check, which callers use to skip server calls when the
 * SDK lacks settings.
 */
package com.ralnevan.android.ad.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app and device as the ad server knows them. The app id, the device id, the app's consumer
 * secret and the server's base URL come from the shipped settings (ralnevan_ad.properties); a system property of the same
 * name overrides an entry, which is how a run on this machine points the SDK at a local server.
 */
public class DeviceInfo {

    /** The ad server the SDK talks to. */
    public static final class Environment {
        private final String baseUrl;

        Environment(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    private final Context context;
    private final String appId;
    private final String duid;
    private final String consumerSecret;
    private final Environment environment;

    private DeviceInfo(Context context, Properties settings) {
        this.context = context;
        // Each value falls back from system properties to the settings and then to an empty
        // string, so no field is ever null.
        this.appId = System.getProperty("ad.app_id", settings.getProperty("ad.app_id", ""));
        this.duid = System.getProperty("ad.device_id", settings.getProperty("ad.device_id", ""));
        this.consumerSecret = System.getProperty("ad.consumer_secret", settings.getProperty("ad.consumer_secret", ""));
        this.environment = new Environment(System.getProperty("ad.base_url", settings.getProperty("ad.base_url", "")));
    }

    /**
     * The device as configured; the app id and device id may be empty when the settings lack them.
     */
    public static DeviceInfo getInstance(Context context) {
        // Not cached: every call makes a new object, so a system property changed at run time
        // shows up on the next call.
        return new DeviceInfo(context, settings());
    }

    /**
     * Loaded lazily by settings() under the class lock and shared by every instance.
     */
    private static Properties settings;

    /**
     * The shipped settings, read once; system properties are still read on each getInstance.
     */
    private static synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            // Looked up as a classpath resource. When it is absent the settings stay empty, so
            // every value falls back to empty.
            InputStream in = DeviceInfo.class.getResourceAsStream("/ralnevan_ad.properties");
            try {
                if (in != null) {
                    settings.load(in);
                    in.close();
                }
            } catch (IOException e) {
                // A partial load is discarded, so a read error leaves the same empty settings as a
                // missing file. Loading is not tried again, because settings is already non-null.
                settings.clear();
            }
        }
        return settings;
    }

    /**
     * The device, or null when the SDK is not configured (no app id, device id or base URL).
     */
    public static DeviceInfo fromContext(Context context) {
        DeviceInfo info = getInstance(context);
        // The consumer secret is not checked here, so a DeviceInfo with an empty secret still
        // counts as configured.
        boolean configured = info.appId.length() > 0 && info.duid.length() > 0
                && info.environment.getBaseUrl().length() > 0;
        return configured ? info : null;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppId() {
        return appId;
    }

    public String getDuid() {
        return duid;
    }

    /**
     * The app's OAuth consumer secret, which signs its calls with the app id as consumer key.
     */
    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getAppVersion() {
        try {
            // Empty when the package manager does not know this package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getCarrier() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when there is no telephony service or it gives no operator name, so callers never
        // see null.
        String carrier = telephony != null ? telephony.getNetworkOperatorName() : null;
        return carrier != null ? carrier : "";
    }

    public Environment getEnvironment() {
        return environment;
    }
}
