/*
 * Converts the JSON text to bytes once, in the constructor. Both getters return that same array,
 * so a caller that changes it changes the body.
 */
package unnamed;

/**
 * A plain JSON body, sent as it is: the token and session endpoints take their bodies uncooked.
 */
public final class JsonBody implements RequestBody {
    private final byte[] body;

    public JsonBody(String json) {
        body = StringUtil.stringToBytes(json);
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public byte[] getCookedBytes() {
        return body;
    }

    @Override
    public byte[] getRawBytes() {
        return body;
    }
}
