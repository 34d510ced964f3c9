/*
 * Holds one cached response and the epoch-millisecond time from which ResponseCache.get discards
 * it.
 */
package unnamed;

public final class CacheEntry {

    public int statusCode;
    public HttpHeader[] headers;
    public byte[] body;
    long expiresAt;

    public CacheEntry(int statusCode, HttpHeader[] headers, byte[] body, long expiresAt) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.expiresAt = expiresAt;
    }
}
