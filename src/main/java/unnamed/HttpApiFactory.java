/*
 * Hands out one shared factory instance; each create call builds a fresh loopj AsyncHttpClient and
 * wraps it in CookieHttpApi.
 */
package unnamed;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * Creates the SDK's HTTP client.
 */
public final class HttpApiFactory {
    private static final HttpApiFactory instance = new HttpApiFactory();

    public static HttpApiFactory getInstance() {
        return instance;
    }

    public HttpApi create(Context context, byte[] adapterState) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The SDK encodes each value itself; loopj's own encoding would decode the finished URL
        // and encode it again.
        client.setURLEncodingEnabled(false);
        return new CookieHttpApi(client);
    }
}
