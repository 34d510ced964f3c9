/*
 * Contract for JSON-RPC calls: a method name and params go in, and the outcome is delivered to the
 * handler.
 */
package com.ralnevan.android.ad.api;

import org.json.JSONObject;

/**
 * Calls a method of the ad server's JSON-RPC API.
 */
public interface ApiClient {
    void request(String method, JSONObject params, JsonResponseHandler handler);
}
