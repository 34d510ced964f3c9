/*
 * Runs one prepared request on the calling thread and reports to its AsyncResponseHandler. It
 * sends a start notice first, then either handleResponse with the response or dispatchFailure with
 * the exception, and a finish notice in the finally block. I/O failures are retried for as long as
 * the client's HttpRequestRetryHandler allows.
 */
package unnamed;

import java.io.IOException;
import java.net.ConnectException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

final public class AsyncHttpRequest implements Runnable {
    private final AbstractHttpClient client;
    private final HttpContext context;
    private final HttpUriRequest httpRequest;
    private final AsyncResponseHandler responseHandler;
    private final ApiRequest apiRequest;
    /**
     * Counts failed attempts and is passed to the retry handler as the execution count, so the
     * first failure passes 1.
     */
    private int retryCount;

    public AsyncHttpRequest(AbstractHttpClient client, HttpContext context,
            HttpUriRequest httpRequest, AsyncResponseHandler responseHandler,
            ApiRequest apiRequest) {
        this.client = client;
        this.context = context;
        this.httpRequest = httpRequest;
        this.responseHandler = responseHandler;
        this.apiRequest = apiRequest;
    }

    @Override
	public final void run() {
        try {
            if (responseHandler != null) {
                responseHandler.notifyStart();
            }
            HttpRequestRetryHandler retryHandler = this.client.getHttpRequestRetryHandler();
            boolean retry = true;
            IOException cause = null;
            while (retry) {
                try {
                    // A null request or context throws RuntimeException, which is not retried and
                    // goes straight to the outer catch.
                    if (httpRequest != null && context != null) {
                        HttpResponse response = client.execute(httpRequest, context);
                        if (responseHandler != null) {
                            responseHandler.handleResponse(response);
                        }
                    } else {
                        throw new RuntimeException("Unhandeld state while making request in AsyncHttpRequest");
                    }
                    // Any status ends the loop; handleResponse decides between success and
                    // failure.
                    return;
                } catch (IOException e) {
                    cause = e;
                    retryCount++;
                    retry = retryHandler.retryRequest(cause, retryCount, context);
                } catch (NullPointerException npe) {
                    // Wrapped as IOException so the retry handler judges it like a network error.
                    cause = new IOException("NPE in HttpClient" + npe.getMessage());
                    retryCount++;
                    retry = retryHandler.retryRequest(cause, retryCount, context);
                }
            }
            // Reached when the retry handler says stop. The last cause is chained and reported
            // with a null body, which JsonResponseHandler.onFailure turns into
            // NETWORK_UNAVAILABLE.
            ConnectException ex = new ConnectException();
            ex.initCause(cause);
            throw ex;
        } catch (Exception e) {
            // Without a Looper, the handler's callbacks run inside this try, so an exception
            // thrown by onSuccess is caught here and also reported as a failure.
            if (responseHandler != null) {
                responseHandler.dispatchFailure(e, null, apiRequest);
            }
        } finally {
            if (responseHandler != null) {
                responseHandler.notifyFinish();
            }
        }
    }
}
