/*
 * Builds a new OAuth-signed API client from DeviceInfo on every call, and checks whether calls can
 * go out at all.
 */
package com.ralnevan.android.ad.util;

import android.content.Context;

import com.loopj.android.http.PersistentCookieStore;
import com.ralnevan.android.ad.api.ApiClient;
import com.ralnevan.android.ad.base.DeviceInfo;
import com.ralnevan.android.ad.exception.AdException;

import unnamed.MissingCredentialsException;
import unnamed.NetworkUtils;
import unnamed.OAuthClient;
import unnamed.OAuthCredentials;

/**
 * Hands out the client for the ad server's JSON-RPC API: an OAuthClient that signs each call with
 * the app's credentials from DeviceInfo.
 */
public final class ApiClientProvider {

    private ApiClientProvider() {
    }

    /**
     * @param secure whether the call goes to the secure authority; this server has one address
     *        for both
     */
    public static ApiClient getApiClient(Context context, boolean secure) throws AdException {
        // getInstance never returns null, so no configuration check happens here. Callers use
        // isAvailable first to skip an unconfigured SDK.
        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        String baseUrl = deviceInfo.getEnvironment().getBaseUrl();
        OAuthCredentials credentials = new OAuthCredentials();
        credentials.consumerKey = deviceInfo.getAppId();
        credentials.consumerSecret = deviceInfo.getConsumerSecret();
        try {
            // The base URL fills the host and both later URL arguments, with /jsonrpc as the path
            // and a persistent cookie store for the session.
            OAuthClient client = new OAuthClient(credentials, new PersistentCookieStore(context), 1, baseUrl,
                    "/jsonrpc", baseUrl, baseUrl, null, deviceInfo.getCarrier());
            client.setContext(context);
            return client;
        } catch (MissingCredentialsException e) {
            // Turned into the SDK's checked AdException, which getNumberOfAds reports as
            // INTERNAL_ERROR.
            throw new AdException("The ad SDK has no app credentials", e);
        }
    }

    /**
     * Whether calls can be made: the SDK is configured and the device is online.
     */
    public static boolean isAvailable(Context context) {
        // Configuration is checked first, so no network query is made when the SDK lacks settings.
        return DeviceInfo.fromContext(context) != null && NetworkUtils.isConnected(context);
    }
}
