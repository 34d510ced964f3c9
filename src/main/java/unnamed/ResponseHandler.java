/*
 * Callbacks for one HTTP exchange: success gets the status, headers and body, and failure also
 * gets the cause.
 */
package unnamed;

/**
 * The low-level shape of an HTTP response, as HttpApi delivers it.
 */
public interface ResponseHandler {
    void onResponse(int statusCode, HttpHeader[] headers, byte[] responseBody);

    void onError(int statusCode, HttpHeader[] headers, byte[] responseBody, Throwable error);
}
