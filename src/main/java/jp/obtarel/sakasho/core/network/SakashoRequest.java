/*
 * Builds and sends signed HTTP requests through one static client and base URL. `initialize` must
 * run before any send, since sending reads `client` and `baseUrl`; `updatePlayerId` sets the
 * player id used by `send`. A request is set up with chained setters, then `send` or `sendRaw`
 * queues a Runnable on `SakashoSystem.execute` that signs method, path and raw body natively,
 * returns a cached response when caching is on and a match exists, and otherwise calls the client
 * method matching the method index.
 */
package jp.obtarel.sakasho.core.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONObject;

import unnamed.AuthRetryListener;
import unnamed.EncodingUtil;
import unnamed.CacheControlDelegate;
import unnamed.CacheEntry;
import unnamed.CallbackAdapter;
import unnamed.EmptyRequestBody;
import unnamed.HttpHeader;
import unnamed.HttpApi;
import unnamed.HttpApiFactory;
import unnamed.JsonUtil;
import unnamed.ResponseCache;
import unnamed.RequestBody;
import unnamed.ResponseListener;
import unnamed.ResponseHandler;
import unnamed.StringUtil;

/**
 *
 * Sakasho Request class
 *
 */
public class SakashoRequest {

    /**
     * Static tag used for logging output.
     */
    private static final String tag = SakashoRequest.class.getSimpleName();

    /**
     * HttpMethod
     */
    public static final class HttpMethod {

        /**
         * Indexed by the `httpMethod` value: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 PATCH; the order
         * must match the switch cases in the send methods.
         */
        public static final String[] names = { "GET", "POST", "PUT", "DELETE", "PATCH" };

        public static String nameOf(int method) {
            // Out-of-range indices such as -1 or 5 give null.
            return method >= 0 && method < names.length ? names[method] : null;
        }
    }

    /**
     * client Http Api
     */
    private static HttpApi client = null;
    /**
     * Default Request Body.
     */
    private final static RequestBody emptyBody = new EmptyRequestBody();

    /**
     * Concatenated to `baseUrl` with nothing in between to form the request URL.
     */
    private String apiPath;
    /**
     * Request Headers Map
     */
    private Map<String, String> headers;
    /**
     * HttpMethod
     */
    private int httpMethod;
    /**
     * Request Body
     */
    private RequestBody requestBody;

    /**
     * When true, a cache lookup runs before sending and the response is stored through
     * `CacheControlDelegate`.
     */
    private boolean cacheEnabled;

    /**
     * Together with the request signature it identifies a cache entry.
     */
    private String cacheKey;

    /**
     * Static, so it is shared by every request; `send` reads it when its Runnable runs, not when
     * `send` is called.
     */
    private static int playerId;
    private static String baseUrl;
    /**
     * Base64 of the `clientInfo` JSON given to `initialize`.
     */
    private static String deviceData;

    /**
     * SakashoRequest Constructor
     */
    public SakashoRequest() {
        // Defaults: GET, empty body, caching off, cache key "_default".
        headers = new HashMap<String, String>();
        httpMethod = 0;
        requestBody = emptyBody;
        cacheEnabled = false;
        cacheKey = "_default";
    }

    /**
     * Sets up the shared static state that every request uses. If creating the client throws, it
     * returns early, and client, baseUrl, deviceData and the ResponseCache stay as they were.
     */
    public static void initialize(Context context, String gameId, String playerUUID,
            JSONObject clientInfo, String baseUrl, byte[] adapterState) {
        SakashoSystem.debugLog(new StringBuilder("initialize(").append(gameId).append(", ").append(playerUUID)
                .append(", ").append(baseUrl).append(")"));
        try {
            if (SakashoSystem.isDebugBuild()) {
                SakashoSystem.isDebugLogEnabled();
            } else {
                SakashoSystem.isDebugLogEnabled();
            }
            // Any exception here ends initialisation before headers, `baseUrl`, device data or the
            // cache are touched.
            client = HttpApiFactory.getInstance().create(context, adapterState);
        } catch (Exception e) {
            SakashoSystem.isDebugLogEnabled();
            return;
        }
        client.initialize(context);
        // Game id and UIID are put on the client itself, not in this class's per-request header
        // map.
        client.putHeader("X-Sakasho-Gameid", gameId);
        // A missing "uiid" key yields an empty header value.
        String uiid = JsonUtil.optStringOr(clientInfo, "uiid", "");
        client.putHeader("X-Sakasho-UIID", uiid);
        client.setUserAgent(playerUUID);

        // The JSON text is turned into bytes, then base64-encoded, and later sent as the
        // device-data header.
        deviceData = EncodingUtil.base64Encode(StringUtil.stringToBytes(clientInfo.toString()));

        SakashoRequest.baseUrl = baseUrl;

        // A new ResponseCache is created, so cache entries from an earlier initialisation are no
        // longer looked up.
        ResponseCache.instance = new ResponseCache();

        // Starts with no session; `getClientVersion` reads this session id and returns it.
        client.clearSession();
    }

    /**
     * Set API Path
     * @param apiPath
     * @return this request
     */
    public final SakashoRequest setApiPath(String apiPath) {
        this.apiPath = apiPath;
        return this;
    }

    /**
     * Set HTTP Method
     * @param httpMethod
     * @return this request
     */
    public final SakashoRequest setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    /**
     * Set Request Body
     * @param requestBody
     * @return this request
     */
    public final SakashoRequest setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /**
     * Set Cdrf Token
     * @param cdrfToken
     * @return this request
     */
    public final SakashoRequest setCdrfToken(String cdrfToken) {
        // Null leaves the header map unchanged, so an earlier value stays.
        if (cdrfToken != null) {
            headers.put("X-Sakasho-CDRFToken", cdrfToken);
        }
        return this;
    }

    public final SakashoRequest setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public final SakashoRequest setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    /**
     * Set Active Game Id
     * @param activeGameId
     * @return this request
     */
    public final SakashoRequest setActiveGameId(String activeGameId) {
        if (activeGameId != null) {
            headers.put("X-Sakasho-Active-Gameid", activeGameId);
        }
        return this;
    }

    /**
     * Puts the header whatever the argument is; the value is null until initialize has run.
     */
    public final SakashoRequest withDeviceData(boolean hasDeviceData) {
        headers.put("X-Sakasho-Device-Data", deviceData);
        return this;
    }

    /**
     * Send SakashoRequest
     * @param callback the callback to execute when response received
     */
    public final void send(final ResponseListener callback) {
        // All fields are read when the Runnable runs on the executor, not at the time of this
        // call.
        Runnable r = new Runnable() {

            @Override
            public final void run() {
                // Wraps the caller's callback with this request and the current `playerId`.
                ResponseListener cb = new AuthRetryListener(callback, SakashoRequest.this, playerId);

                SakashoSystem.isDebugLogEnabled();
                // DELETE requests are sent without a body
                if (httpMethod == 3 && requestBody.getRawBytes().length > 0) {
                    SakashoSystem.isDebugLogEnabled();
                    // The replacement happens before signing, so the signature covers an empty
                    // body, and the field stays replaced for later sends of this instance.
                    requestBody = emptyBody;
                }

                // Signs the method name, path and raw body; the base64 result is both the
                // signature header and the cache lookup key.
                String signature = EncodingUtil.base64Encode(generateRequestSignature(
                        HttpMethod.nameOf(httpMethod),
                        apiPath,
                        requestBody.getRawBytes()));

                SakashoSystem.debugLog(new StringBuilder("HttpMethod.name(httpMethod): ").append(HttpMethod.nameOf(httpMethod)));
                SakashoSystem.debugLog(new StringBuilder("apiPath: ").append(apiPath));
                // For a `CookedRequestBody` this log line runs the native encoding one extra time.
                SakashoSystem.debugLog(new StringBuilder("requestBody.getContent() asString: ")
                        .append(StringUtil.bytesToString(requestBody.getCookedBytes())));
                SakashoSystem.debugLog(new StringBuilder("X-Sakasho-Request-Signature: ").append(signature));

                if (cacheEnabled) {
                    // A hit needs both the same cache key and the same signature, so a changed
                    // body or path misses.
                    CacheEntry entry = ResponseCache.instance.get(cacheKey, signature);
                    if (entry != null) {
                        SakashoSystem.isDebugLogEnabled();
                        HttpHeader[] responseHeaders = entry.headers;
                        // The cached headers are copied into a list so the marker header is added
                        // without modifying the entry's own array.
                        List<HttpHeader> list = new ArrayList<HttpHeader>();
                        for (HttpHeader header : responseHeaders) {
                            list.add(header);
                        }
                        list.add(new HttpHeader("X-Sakasho-Cached-Response", "true"));
                        // A hit answers from the cache and returns, so no network call is made and
                        // the signature header is not stored.
                        cb.onSuccess(entry.statusCode, list.toArray(new HttpHeader[0]), entry.body);
                        return;
                    }
                }

                // `headers` belongs to the instance, so a second send of the same request
                // overwrites this entry.
                headers.put("X-Sakasho-Request-Signature", signature);

                String url = baseUrl + apiPath;

                // When caching is on, the adapter is wrapped with the same key and signature used
                // for the lookup, so a later identical request can find the stored reply.
                ResponseHandler handler = new CallbackAdapter(cb);
                if (cacheEnabled) {
                    handler = new CacheControlDelegate(cacheKey, signature, handler);
                }

                SakashoSystem.debugLog(new StringBuilder("   url: ").append(url));
                SakashoSystem.debugLog(new StringBuilder("method: ").append(HttpMethod.nameOf(httpMethod)));

                if (url.charAt(4) != 's') {  // "http..." o.w. "https..."
                    // only https requests are sent
                    SakashoSystem.isDebugLogEnabled();
                } else {
                    switch (httpMethod) {
                        case 0: // GET
                            client.get(url, headers, handler);
                            break;

                        case 1: // POST
                            client.post(url, headers, requestBody, handler);
                            break;

                        case 2: // PUT
                            client.put(url, headers, requestBody, handler);
                            break;

                        case 3: // DELETE
                            // DELETE passes no body to the client.
                            client.delete(url, headers, handler);
                            break;

                        case 4: // PATCH
                            // PATCH goes out as a POST carrying an override header whose value is
                            // "PATCH".
                            headers.put("X-HTTP-Method-Override", HttpMethod.nameOf(4));
                            client.post(url, headers, requestBody, handler);
                            break;

                        default:
                            // Thrown on the executor thread inside the Runnable, not to the caller
                            // of `send`.
                            throw new RuntimeException(
                                    "Unsupported http method: " + httpMethod);
                    }
                }
            }
        };
        SakashoSystem.execute(r);
    }

    /**
     * Same steps as `send`, but the caller's callback is used directly, with no
     * `AuthRetryListener` and no player id.
     */
    public final void sendRaw(final ResponseListener callback) {
        Runnable r = new Runnable() {

            @Override
            public final void run() {
                ResponseListener cb = callback;

                SakashoSystem.isDebugLogEnabled();
                // DELETE requests are sent without a body
                if (httpMethod == 3 && requestBody.getRawBytes().length > 0) {
                    SakashoSystem.isDebugLogEnabled();
                    // As in `send`, the body is emptied before signing and stays empty for this
                    // instance.
                    requestBody = emptyBody;
                }

                String signature = EncodingUtil.base64Encode(generateRequestSignature(
                        HttpMethod.nameOf(httpMethod),
                        apiPath,
                        requestBody.getRawBytes()));

                SakashoSystem.debugLog(new StringBuilder("HttpMethod.name(httpMethod): ").append(HttpMethod.nameOf(httpMethod)));
                SakashoSystem.debugLog(new StringBuilder("apiPath: ").append(apiPath));
                SakashoSystem.debugLog(new StringBuilder("requestBody.getContent() asString: ")
                        .append(StringUtil.bytesToString(requestBody.getCookedBytes())));
                SakashoSystem.debugLog(new StringBuilder("X-Sakasho-Request-Signature: ").append(signature));

                if (cacheEnabled) {
                    CacheEntry entry = ResponseCache.instance.get(cacheKey, signature);
                    if (entry != null) {
                        SakashoSystem.isDebugLogEnabled();
                        HttpHeader[] responseHeaders = entry.headers;
                        List<HttpHeader> list = new ArrayList<HttpHeader>();
                        for (HttpHeader header : responseHeaders) {
                            list.add(header);
                        }
                        list.add(new HttpHeader("X-Sakasho-Cached-Response", "true"));
                        // A cache hit goes straight to the caller's callback.
                        cb.onSuccess(entry.statusCode, list.toArray(new HttpHeader[0]), entry.body);
                        return;
                    }
                }

                headers.put("X-Sakasho-Request-Signature", signature);

                String url = baseUrl + apiPath;

                // Without the retry wrapper, the adapter delivers responses directly to the
                // caller's listener.
                ResponseHandler handler = new CallbackAdapter(cb);
                if (cacheEnabled) {
                    handler = new CacheControlDelegate(cacheKey, signature, handler);
                }

                SakashoSystem.debugLog(new StringBuilder("   url: ").append(url));
                SakashoSystem.debugLog(new StringBuilder("method: ").append(HttpMethod.nameOf(httpMethod)));

                if (url.charAt(4) != 's') {  // "http..." o.w. "https..."
                    // only https requests are sent
                    SakashoSystem.isDebugLogEnabled();
                } else {
                    switch (httpMethod) {
                        case 0: // GET
                            client.get(url, headers, handler);
                            break;

                        case 1: // POST
                            client.post(url, headers, requestBody, handler);
                            break;

                        case 2: // PUT
                            client.put(url, headers, requestBody, handler);
                            break;

                        case 3: // DELETE
                            client.delete(url, headers, handler);
                            break;

                        case 4: // PATCH
                            headers.put("X-HTTP-Method-Override", HttpMethod.nameOf(4));
                            client.post(url, headers, requestBody, handler);
                            break;

                        default:
                            throw new RuntimeException(
                                    "Unsupported http method: " + httpMethod);
                    }
                }
            }
        };
        // Like `send`, returns at once; the request is made later on the executor.
        SakashoSystem.execute(r);
    }

    /**
     * Update Global Player ID
     * @param newPlayerId
     */
    public static void updatePlayerId(int newPlayerId) {
        SakashoSystem.debugLog(new StringBuilder("updatePlayerId(").append(newPlayerId).append(")"));
        // Affects only requests whose Runnable starts after this assignment.
        playerId = newPlayerId;
    }

    public static int getPlayerId() {
        return playerId;
    }

    public static String getClientVersion() {
        // Reads the client created by `initialize`, so `client` must already be set.
        return client.getSessionId();
    }

    public static void clearSession() {
        // Clears the session on the shared client, so it affects every request sent afterwards.
        client.clearSession();
    }

    public static Object getClientState() {
        // Returns the client's cookie store typed as `Object`.
        return client.getCookieStore();
    }

    /**
     * Instance method, run once for each send before the cache lookup.
     */
    private native byte[] generateRequestSignature(String httpMethod, String apiPath, byte[] requestBody);

}
