package unnamed;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpProtocolParams;

/**
 * A client-side implementation of HttpApi using an Apache
 * HTTP client and persistent cookie store. 
 */
public class CookieHttpApi implements HttpApi {
	private static final String TAG = CookieHttpApi.class.getSimpleName();
	/**
	 * This store is static and shared by every instance. It is set only in initialize, so
	 * getSessionId or clearSession before that throws NullPointerException.
	 */
	private static CookieStore cookieStore;
	
	private AsyncHttpClient client; 
	
	public CookieHttpApi(AsyncHttpClient client) {
		this.client = client;
	}
	
	/**
	 * An empty map returns null, not an empty array. A null map throws.
	 */
	private static Header[] toHeaders(Map<String, String> headerMap) {
		Header[] httpHeaders = null;
		if (headerMap.size() > 0) {
			List<Header> headerList = new ArrayList<Header>();
			for (Map.Entry<String, String> header : headerMap.entrySet()) {
				headerList.add(new BasicHeader(header.getKey(), header.getValue()));
			}
			
			// The zero-length array lets toArray allocate one of the right size.
			Header[] headerArray = new Header[0];
			httpHeaders = headerList.toArray(headerArray);
		}
		
		return httpHeaders;
	}

	@Override
	public final void initialize(Context ctx) {
		cookieStore = new PersistentCookieStore(ctx);
		// "http.cookie-store" is the HttpClient context key for the cookie store, so requests
		// through this client read and write the persistent store.
		client.httpContext.setAttribute("http.cookie-store", cookieStore);
	}

	@Override
	public final void putHeader(String key, String value) {
		client.clientHeaderMap.put(key, value);
	}

	@Override
	public final void get(String path, Map<String, String> headers, ResponseCallback callback) {
		client.get(null, path, toHeaders(headers), null, new CallbackAdapter(callback));
	}

	@Override
	public final void post(String path, Map<String, String> headers, RequestBody requestBody, ResponseCallback callback) {
		client.post(null, path, toHeaders(headers), new ByteArrayEntity(requestBody.getBytes()), requestBody.getContentType(), new CallbackAdapter(callback));
	}

	@Override
	public final void put(String path, Map<String, String> headers, RequestBody requestBody, ResponseCallback callback) {
		client.put(null, path, toHeaders(headers), new ByteArrayEntity(requestBody.getBytes()), requestBody.getContentType(), new CallbackAdapter(callback));
	}

	@Override
	public final void delete(String path, Map<String, String> headers, ResponseCallback callback) {
		client.delete(null, path, toHeaders(headers), new CallbackAdapter(callback));
	}

	@Override
	public final String getSessionId() {
        // The first player_session_id cookie wins, and its value is URL-decoded. null means no
        // such cookie.
        for (Cookie cookie : cookieStore.getCookies()) {
            if (!"player_session_id".equals(cookie.getName())) { //$NON-NLS-1$
                continue;
            }
            
			try {
				return URLDecoder.decode(cookie.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Java requires every platform to support UTF-8, so this throw cannot be reached.
				throw new RuntimeException("Can't happen!", e); //$NON-NLS-1$
			}
		}
		
		return null;
	}

	@Override
	public final void clearSession() {
		// 1. Session Cookie の期限切れにする
		for (Cookie cookie : cookieStore.getCookies()) {
			if (!"player_session_id".equals(cookie.getName())) { //$NON-NLS-1$
				continue;
			}

            SakashoSystem.isDebugEnabled();

            // 期限切れのクッキーを書き込む
            BasicClientCookie expiredCookie = new BasicClientCookie("player_session_id", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // The domain and path are copied from the old cookie so the new one has the same
            // identity and replaces it. Expiry at epoch 0 makes it already expired.
            expiredCookie.setDomain(cookie.getDomain());
            expiredCookie.setPath(cookie.getPath());
            expiredCookie.setExpiryDate(new Date(0));

            cookieStore.addCookie(expiredCookie);
            // Only the first matching cookie is overwritten.
            break;
		}

		// 2. セッションキー、プレイヤーID のメモリキャッシュをクリア
    	SakashoLogin.updateSessionId(""); //$NON-NLS-1$
    	SakashoRequest.updatePlayerId2(0);
	}

	@Override
	public final Object getCookieStore() {
		return cookieStore;
	}

	@Override
	public final void setUserAgent(String userAgent) {
		// This changes the shared parameters of client.httpClient, so it affects every later
		// request through that client.
		HttpProtocolParams.setUserAgent(client.httpClient.getParams(),
				userAgent);
	}
}
