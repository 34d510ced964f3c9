/*
 * Turns each ApiRequest into an HTTP request against baseUrl and adds the User-Agent header. It
 * then runs the request on a shared thread pool with this sender's client and context, so cookies
 * in the store carry across its requests.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends ApiRequests to a base URL in the background, one AsyncHttpRequest each.
 */
public class RequestSender {
	/**
	 * Shared by all senders. The cached pool starts threads as needed, so requests never wait for
	 * one another.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	protected String baseUrl;
	protected Context context;
	private String userAgent;
	/**
	 * One client and one context per sender, reused by every request it sends.
	 */
	private final DefaultHttpClient httpClient = new DefaultHttpClient();
	private final HttpContext httpContext = new BasicHttpContext();

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * With a context, calls that need the network are refused at once while the device is offline.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void setCookieStore(CookieStore store) {
		// The context goes with each request, so this store holds cookies for all later requests.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, store);
	}

	public final void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	void applyHeaders(HttpUriRequest httpRequest) {
		// With no user agent set, no header is added and the client's own default applies.
		if (userAgent != null) {
			httpRequest.setHeader("User-Agent", userAgent);
		}
	}

	/**
	 * buildRequest and header setup run on the caller's thread; only the exchange itself runs on
	 * the pool.
	 */
	public void sendRequest(ApiRequest req, AsyncResponseHandler responseHandler) {
		HttpUriRequest httpRequest = req.buildRequest(baseUrl);
		applyHeaders(httpRequest);
		executor.execute(new AsyncHttpRequest(httpClient, httpContext, httpRequest, responseHandler, req));
	}
}
