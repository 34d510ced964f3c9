/*
 * Implements HttpApi on a loopj AsyncHttpClient. Each per-call header map is turned into Apache
 * Header objects, and loopj's callbacks are adapted to ResponseHandler through CallbackAdapter.
 * initialize must run first: it creates the PersistentCookieStore in a static field shared by
 * every instance. getSessionId and clearSession read that field, so before initialize they throw
 * NullPointerException. The session is the player_session_id cookie: getSessionId returns its
 * URL-decoded value, and clearSession overwrites it with an expired copy and resets the cached
 * session id and player id.
 */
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;

/**
 * A client-side implementation of HttpApi using an Apache
 * HTTP client and persistent cookie store. 
 */
public class CookieHttpApi implements HttpApi {
	private static final String TAG = CookieHttpApi.class.getSimpleName();
	/**
	 * Static, so the most recent initialize call decides the store for all instances.
	 */
	private static CookieStore cookieStore;
	
	private AsyncHttpClient client; 
	
	public CookieHttpApi(AsyncHttpClient client) {
		this.client = client;
	}
	
	/**
	 * An empty map yields null rather than an empty array, and a null map throws
	 * NullPointerException on size().
	 */
	private static Header[] toHeaders(Map<String, String> headerMap) {
		Header[] httpHeaders = null;
		if (headerMap.size() > 0) {
			List<Header> headerList = new ArrayList<Header>();
			for (Map.Entry<String, String> header : headerMap.entrySet()) {
				headerList.add(new BasicHeader(header.getKey(), header.getValue()));
			}
			
			// The zero-length array only gives toArray the element type; toArray allocates an
			// array of the right size.
			Header[] headerArray = new Header[0];
			httpHeaders = headerList.toArray(headerArray);
		}
		
		return httpHeaders;
	}

	@Override
	public final void initialize(Context ctx) {
		// Each call replaces the shared store, and cookies are then read from the given Context's
		// persistent storage.
		cookieStore = new PersistentCookieStore(ctx);
		// Requests through this client read and write the persistent store.
		client.setCookieStore(cookieStore);
	}

	@Override
	public final void putHeader(String key, String value) {
		// The header stays on the client for every later request, unlike the per-call header maps.
		client.addHeader(key, value);
	}

	@Override
	public final void get(String path, Map<String, String> headers, ResponseHandler callback) {
		client.get(null, path, toHeaders(headers), null, new CallbackAdapter(callback));
	}

	@Override
	public final void post(String path, Map<String, String> headers, RequestBody requestBody, ResponseHandler callback) {
		// The cooked bytes are sent as the raw entity, under the content type the body reports.
		client.post(null, path, toHeaders(headers), new ByteArrayEntity(requestBody.getCookedBytes()), requestBody.getContentType(), new CallbackAdapter(callback));
	}

	@Override
	public final void put(String path, Map<String, String> headers, RequestBody requestBody, ResponseHandler callback) {
		client.put(null, path, toHeaders(headers), new ByteArrayEntity(requestBody.getCookedBytes()), requestBody.getContentType(), new CallbackAdapter(callback));
	}

	@Override
	public final void delete(String path, Map<String, String> headers, ResponseHandler callback) {
		client.delete(null, path, toHeaders(headers), new CallbackAdapter(callback));
	}

	@Override
	public final String getSessionId() {
        // The first cookie named player_session_id wins; if there is none, the method returns
        // null.
        for (Cookie cookie : cookieStore.getCookies()) {
            if (!"player_session_id".equals(cookie.getName())) { //$NON-NLS-1$
                continue;
            }
            
			try {
				// UTF-8 is a charset every Java platform must support, so the catch below is not
				// expected to run.
				return URLDecoder.decode(cookie.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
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

            SakashoSystem.isDebugLogEnabled();

            // 期限切れのクッキーを書き込む
            BasicClientCookie expiredCookie = new BasicClientCookie("player_session_id", ""); //$NON-NLS-1$ //$NON-NLS-2$
            // Copying domain and path makes the new cookie match the stored one, and an expiry at
            // the epoch means it is already past.
            expiredCookie.setDomain(cookie.getDomain());
            expiredCookie.setPath(cookie.getPath());
            expiredCookie.setExpiryDate(new Date(0));

            cookieStore.addCookie(expiredCookie);
            // Only the first matching cookie is overwritten.
            break;
		}

		// 2. セッションキー、プレイヤーID のメモリキャッシュをクリア
    	SakashoLogin.updateSessionId(""); //$NON-NLS-1$
    	// These resets run even when no session cookie was found.
    	SakashoRequest.updatePlayerId(0);
	}

	@Override
	public final Object getCookieStore() {
		// Returns the shared store, or null before initialize.
		return cookieStore;
	}

	@Override
	public final void setUserAgent(String userAgent) {
		// This affects every later request through that client.
		client.setUserAgent(userAgent);
	}

	/**
	 * Hands loopj's results to a ResponseHandler. The callbacks run on loopj's pool thread, since
	 * requests start on the SDK's worker, which has no Looper.
	 */
	private static final class CallbackAdapter extends AsyncHttpResponseHandler {
		private final ResponseHandler handler;

		CallbackAdapter(ResponseHandler handler) {
			super(true);
			this.handler = handler;
		}

		private static HttpHeader[] toHttpHeaders(Header[] headers) {
			// Null headers from loopj become an empty array, so handlers never receive null.
			HttpHeader[] result = new HttpHeader[headers == null ? 0 : headers.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = new HttpHeader(headers[i].getName(), headers[i].getValue());
			}
			return result;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			handler.onResponse(statusCode, toHttpHeaders(headers), responseBody);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// loopj's Throwable is passed through as is, next to the status and body.
			handler.onError(statusCode, toHttpHeaders(headers), responseBody, error);
		}
	}
}
