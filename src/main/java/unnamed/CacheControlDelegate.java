/*
 * Wraps another response handler so that a successful response whose Cache-Control header carries
 * max-age is stored in the shared ResponseCache under this handler's group and key. Responses
 * without a key or without a usable max-age are not cached. Errors are never cached, and every
 * call is forwarded to the wrapped handler after any caching.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.obtarel.sakasho.core.SakashoSystem;

public class CacheControlDelegate implements ResponseHandler {
    private static final Pattern maxAgePattern = Pattern.compile("max-age=(\\d+)");
    private static final String logTag = CacheControlDelegate.class.getSimpleName();


    private String cacheGroup;
    private String cacheKey;
    private ResponseHandler delegate;

    public CacheControlDelegate(String cacheGroup, String cacheKey, ResponseHandler delegate) {
        this.cacheGroup = cacheGroup;
        this.cacheKey = cacheKey;
        this.delegate = delegate;
    }

    @Override
    public void onResponse(int statusCode, HttpHeader[] headers, byte[] responseBody) {
        if (cacheKey != null) {
            for (HttpHeader header : headers) {
                // The name match is exact and case-sensitive, and every path inside this branch
                // breaks, so only the first Cache-Control header is used.
                if ("Cache-Control".equals(header.name)) {
                    final Long maxAgeSeconds;
                    String value = header.value;
                    try {
                        Matcher matcher = maxAgePattern.matcher(value);
                        maxAgeSeconds = matcher.find() ? Long.valueOf(matcher.group(1)) : null;
                        if (maxAgeSeconds == null) {
                            break;
                        }
                    } catch (NumberFormatException e) {
                        SakashoSystem.isDebugLogEnabled();
                        break;
                    }

                    // For max-age=60 this is the current time plus 60000 ms.
                    long expiresAt = System.currentTimeMillis() + maxAgeSeconds * 1000;
                    ResponseCache.instance.put(cacheGroup, cacheKey, statusCode, headers, responseBody, expiresAt);

                    break;
                }
            }
        }

        delegate.onResponse(statusCode, headers, responseBody);
    }

    @Override
    public void onError(int statusCode, HttpHeader[] headers, byte[] responseBody, Throwable error) {
        delegate.onError(statusCode, headers, responseBody, error);
    }
}
