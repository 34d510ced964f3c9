/*
 * Request body built from a string: the raw bytes are kept as given and returned unchanged by
 * `getRawBytes`, while `getCookedBytes` runs them through native `cookRequest`. `SakashoRequest`
 * signs the raw bytes and logs the cooked ones.
 */
package jp.obtarel.sakasho.core.http;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.RequestBody;
import unnamed.StringUtil;

public class CookedRequestBody implements RequestBody {

    private final static String tag = CookedRequestBody.class.getSimpleName();

    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.isDebugLogEnabled();
        }
    }

    private byte[] body;

    public CookedRequestBody(String rawData) {
        SakashoSystem.debugLog(new StringBuilder("CookedRequestBody:rawData=").append(rawData));
        body = StringUtil.stringToBytes(rawData);
    }

    @Override
    public final String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public final byte[] getCookedBytes() {
        // Encodes anew on every call; the result is not stored.
        return cookRequest(body);
    }

    @Override
    public final byte[] getRawBytes() {
        return body;
    }

    private native byte[] cookRequest(byte[] bytes);
}
