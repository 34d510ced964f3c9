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
        return new CookieHttpApi(new AsyncHttpClient());
    }
}
