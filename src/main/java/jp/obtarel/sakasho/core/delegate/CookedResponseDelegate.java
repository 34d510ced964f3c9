/*
 * Decodes response bodies through native code before handing them to the wrapped listener
 * `delegate`. Every success body goes through `cookResponse`, and a decoding failure is sent to
 * `delegate` as an `INVALID_RESPONSE` error instead of a success. A failure body is decoded only
 * when it does not start with '{'; a null or empty one becomes empty JSON bytes. Loading the class
 * loads the native library and requires `initializeNative` to succeed.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.InvalidResponseException;

import unnamed.ErrorSender;
import unnamed.ErrorCode;
import unnamed.HttpHeader;
import unnamed.ResponseListener;
import unnamed.ResponseDispatcher;
import unnamed.StringUtil;

public class CookedResponseDelegate extends ResponseDispatcher {

    private final static String tag = CookedResponseDelegate.class.getSimpleName();

    static {
        // A library load failure is swallowed here; the `initializeNative` check below still
        // decides whether the class can be used.
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.isDebugLogEnabled();
        }
        // A false result throws from the static initializer, so class initialisation fails and no
        // instance can be created.
        if (!initializeNative()) {
            throw new RuntimeException("initializeNative() failed: "
                    + CookedResponseDelegate.class.getSimpleName());
        }
    }

    public CookedResponseDelegate(ResponseListener delegate) {
        super(delegate);
    }

    @Override
    protected final void handleSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
        try {
            // Throws `InvalidResponseException` when the body cannot be decoded; control then
            // skips to the catch block and `onSuccess` is never called.
            final byte[] cooked = cookResponse(body);
            if (SakashoSystem.isDebugBuild()) {
                final String text = StringUtil.bytesToString(cooked);
                // Only the log text is truncated: a 2000-character body logs its first 512
                // characters plus "...(snip)", while the full decoded bytes still go to the
                // delegate.
                final String abbrev = text.length() > 512 ?
                        text.substring(0, 512) + "...(snip)" : text;
                SakashoSystem.debugLog(new StringBuilder("Cooked response: ").append(abbrev));
            }
            // Status code and headers pass through unchanged; only the body is replaced by its
            // decoded form.
            delegate.onSuccess(statusCode, headers, cooked);
        } catch (InvalidResponseException e) {
            SakashoSystem.isDebugLogEnabled();
            SakashoSystem.debugLog(new StringBuilder("Original response body is: ").append(StringUtil.bytesToString(body)));
            // The exception message becomes the error text, so the delegate gets one error call
            // instead of a success.
            ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_RESPONSE, e.getMessage());
        }
    }

    @Override
    protected final void handleFailure(int statusCode, String errMsg, byte[] body) {
        // A null or empty body is replaced, so `onFailure` never receives null or zero bytes from
        // this method.
        if (body == null || body.length == 0) {
            body = StringUtil.EMPTY_JSON_BYTES;
        } else if (body[0] != (byte) '{') {
            // a body not starting with '{' is cooked and has to be decoded first
            try {
                // A body starting with '{' skips this call and is passed on as received.
                body = cookResponse(body);
            } catch (InvalidResponseException e) {
                SakashoSystem.isDebugLogEnabled();
                SakashoSystem.debugLog(new StringBuilder("Original response body is: ").append(StringUtil.bytesToString(body)));
                // If decoding fails, the failure is still reported, with empty JSON in place of
                // the undecodable body.
                body = StringUtil.EMPTY_JSON_BYTES;
            }
        }
        SakashoSystem.debugLog(new StringBuilder("Cooked response: ").append(StringUtil.bytesToString(body)));
        delegate.onFailure(statusCode, errMsg, body);
    }

    private native byte[] cookResponse(byte[] bytes) throws InvalidResponseException;

    private static native boolean initializeNative();
}
