/*
 * Forwards HttpApi callbacks to one ResponseListener without changing the status or the body.
 */
package unnamed;

/**
 * Turns HttpApi's responses into a ResponseListener's calls: a failure carries no error code of
 * its own, so the listener reads it from the body.
 */
public final class CallbackAdapter implements ResponseHandler {
    private final ResponseListener listener;

    public CallbackAdapter(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(int statusCode, HttpHeader[] headers, byte[] responseBody) {
        listener.onSuccess(statusCode, headers, responseBody);
    }

    @Override
    public void onError(int statusCode, HttpHeader[] headers, byte[] responseBody, Throwable error) {
        // The headers and the Throwable are dropped; only the status and body reach the listener,
        // with a null message.
        listener.onFailure(statusCode, null, responseBody);
    }
}
