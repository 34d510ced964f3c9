package unnamed;

/**
 * The low-level shape of an HTTP response, as HttpApi delivers it.
 */
public interface ResponseHandler {
    void onResponse(int statusCode, Header2[] headers, byte[] responseBody);

    void onError(int statusCode, Header2[] headers, byte[] responseBody, Throwable error);
}
