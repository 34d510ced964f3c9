/*
 * Implementations supply the content type and both byte forms of one body.
 */
package unnamed;

/**
 * A request body: the raw bytes are what the request signature covers, the cooked bytes are what
 * goes on the wire.
 */
public interface RequestBody {
    String getContentType();

    byte[] getCookedBytes();

    byte[] getRawBytes();
}
