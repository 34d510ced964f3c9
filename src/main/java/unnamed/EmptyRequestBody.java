/*
 * A request body with no content: both byte forms return a new zero-length array on each call.
 */
package unnamed;

public final class EmptyRequestBody implements RequestBody {
    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public byte[] getCookedBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getRawBytes() {
        return new byte[0];
    }
}
