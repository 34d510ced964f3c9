/*
 * Wraps the HTTP verbs in asynchronous calls that report through a ResponseHandler, along with
 * shared client state: default headers, the session id, cookies and the user agent. HttpApiFactory
 * supplies the implementation.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The HTTP client that SakashoRequest sends through.
 */
public interface HttpApi {
    void initialize(Context ctx);

    void putHeader(String key, String value);

    void get(String path, Map<String, String> headers, ResponseHandler callback);

    void post(String path, Map<String, String> headers, RequestBody requestBody, ResponseHandler callback);

    void put(String path, Map<String, String> headers, RequestBody requestBody, ResponseHandler callback);

    void delete(String path, Map<String, String> headers, ResponseHandler callback);

    String getSessionId();

    void clearSession();

    Object getCookieStore();

    void setUserAgent(String userAgent);
}
