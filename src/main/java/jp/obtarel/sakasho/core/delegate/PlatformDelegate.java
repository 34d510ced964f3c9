/*
 * Forwards request results to the platform through the native `sendToPlatform` overloads,
 * addressed by `callbackId`. Both callbacks hand their work to `SakashoSystem.post` so the send
 * runs inside a posted Runnable. Success sends only the body as a string. Failure maps a
 * recognised error code to its own status and message, drops the call when the status equals
 * `IGNORED`'s, and otherwise builds an error JSON.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ErrorCode;
import unnamed.HttpHeader;
import unnamed.ResponseListener;
import unnamed.ErrorJson;
import unnamed.StringUtil;

public class PlatformDelegate implements ResponseListener {

    private static final String tag = PlatformDelegate.class.getSimpleName();

    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.isDebugLogEnabled();
        }
    }

    /**
     * Passed with every send so the platform can route the result to its waiting callback.
     */
    private int callbackId;

    /**
     * Not used for sending; only `getStatus` returns it.
     */
    private int callId;

    public PlatformDelegate(int callbackId, int callId) {
        this.callbackId = callbackId;
        this.callId = callId;
    }

    @Override
    public final void onSuccess(final int statusCode, HttpHeader[] headers, final byte[] body) {
        SakashoSystem.isDebugLogEnabled();
        SakashoSystem.post(new Runnable() {

            @Override
            public final void run() {
                // The status code and headers are not forwarded; the platform receives only the
                // body text.
                sendToPlatform(callbackId, StringUtil.bytesToString(body));
            }

        }, true);
    }

    @Override
    public final void onFailure(final int statusCode, final String message, final byte[] body) {
        SakashoSystem.debugLog(new StringBuilder("onError(").append(statusCode).append(", ").append(message).append(", ")
                .append(StringUtil.bytesToString(body)).append(") called"));
        SakashoSystem.post(new Runnable() {

            @Override
            public final void run() {
                // Local copies are needed because the captured parameters are final and may be
                // replaced below.
                int actualStatusCode = statusCode;
                String actualMessage = message;
                byte[] actualBody = body;

                String errCodeString = ErrorJson.resolveErrorCode(actualMessage, actualBody);
                ErrorCode errCode = ErrorJson.toErrorCode(errCodeString);
                // A recognised code overrides all three values, so the server's status, message
                // and body are replaced by the code's own status, message and empty JSON.
                if (errCode != null) {
                    actualStatusCode = errCode.getStatusCode();
                    actualMessage = errCode.getMessage();
                    actualBody = StringUtil.EMPTY_JSON_BYTES;
                }

                // A result whose status matches `IGNORED` sends nothing, so the platform callback
                // is not invoked for it.
                if (actualStatusCode == ErrorCode.IGNORED.getStatusCode()) {
                    SakashoSystem.isDebugLogEnabled();
                } else {
                    String returnValue = ErrorJson.buildErrorResponse(
                            actualStatusCode, actualMessage, null, actualBody);
                    // The status-carrying overload is used, unlike the success path.
                    sendToPlatform(callbackId, actualStatusCode, returnValue);
                }
            }
        }, true);
    }

    @Override
    public final int getStatus() {
        return callId;
    }

    private static native void sendToPlatform(int callbackId, String msg);

    private static native void sendToPlatform(int callbackId, int statusCode, String msg);
}
