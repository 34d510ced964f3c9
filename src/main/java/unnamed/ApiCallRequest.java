/*
 * Adapts a network response for a public API call into the caller's OnSuccess or OnError. Both
 * paths post with holdWhilePaused true, so results wait while the SDK is paused. Cancellation is
 * checked only when the runnable runs on the callback thread, not when the response arrives.
 */
package unnamed;

import jp.obtarel.sakasho.api.SakashoError;
import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * The end of a public API call: posts the body text to OnSuccess, or a SakashoError to OnError, on
 * the callback thread. A result whose call was cancelled with cancelAPICall is dropped.
 */
public final class ApiCallRequest implements ResponseListener {
    private final OnSuccess onSuccess;
    private final OnError onError;
    private final int callId;

    public ApiCallRequest(OnSuccess onSuccess, OnError onError, int callId) {
        this.onSuccess = onSuccess;
        this.onError = onError;
        this.callId = callId;
    }

    @Override
    public void onSuccess(int status, HttpHeader[] headers, final byte[] body) {
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {
                // isCancelled is evaluated first, so it consumes the id's cancellation even when
                // onSuccess is null.
                if (!SakashoSystem.isCancelled(callId) && onSuccess != null) {
                    onSuccess.onSuccess(StringUtil.bytesToString(body));
                }
            }
        }, true);
    }

    @Override
    public void onFailure(final int status, final String message, final byte[] body) {
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {
                if (!SakashoSystem.isCancelled(callId) && onError != null) {
                    // The resolved code serves both as the SakashoError's code and inside the
                    // error response text built from the status and body.
                    String errorCode = ErrorJson.resolveErrorCode(message, body);
                    onError.onError(new SakashoError(status, errorCode,
                            ErrorJson.buildErrorResponse(status, errorCode, null, body)));
                }
            }
        }, true);
    }

    @Override
    public int getStatus() {
        // Returns the call id rather than an HTTP status.
        return callId;
    }
}
