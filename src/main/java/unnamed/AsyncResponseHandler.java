/*
 * Turns events from a worker thread into onSuccess, onFailure and onFinish calls. When built on a
 * thread that has a Looper, it posts each event as a Message to that thread, which delivers them
 * in posting order. Otherwise it calls the callback at once on the worker thread. handleResponse
 * reads the whole body and picks success for status codes below 300 and failure otherwise.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

public class AsyncResponseHandler {

	/**
	 * Null when the constructing thread has no Looper; postMessage and buildMessage branch on it.
	 */
	private Handler handler;

	public AsyncResponseHandler() {
		// Set up a handler to post events back to the correct thread if
		// possible
		if (Looper.myLooper() != null) {
			// The no-argument Handler binds to the constructing thread's Looper.
			handler = new Handler() {
				@Override
				public final void handleMessage(final Message msg) {
					AsyncResponseHandler.this.dispatchMessage(msg);
				}
			};
		}
	}

	public void onFinish() {
	}

	public void onSuccess(final String content) {
	}

	public void onFailure(final Throwable error, final String content) {
	}

	private static final int SUCCESS_MESSAGE = 0;
	private static final int FAILURE_MESSAGE = 1;
	private static final int START_MESSAGE = 2;
	private static final int FINISH_MESSAGE = 3;

	protected final void dispatchFailure(final Throwable e,
			final String responseBody, final ApiRequest request) {
		// dispatchMessage reads the array by position, so the order throwable, body, request must
		// be kept.
		postMessage(buildMessage(FAILURE_MESSAGE, new Object[] { e,
				responseBody, request }));
	}

	protected final void notifyStart() {
		postMessage(buildMessage(START_MESSAGE, null));
	}

	protected final void notifyFinish() {
		postMessage(buildMessage(FINISH_MESSAGE, null));
	}

	protected final void dispatchMessage(final Message msg) {
		Object[] response;
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			onSuccess((String) msg.obj);
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		case FAILURE_MESSAGE:
			response = (Object[]) msg.obj;
			Throwable e = (Throwable) response[0];
			String responseBody = (String) response[1];
			ApiRequest req = (ApiRequest) response[2];
			onFailure(e, responseBody);
			break;
		}
	}

	private void postMessage(final Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			dispatchMessage(msg);
		}
	}

	private Message buildMessage(final int responseMessage,
			final Object response) {
		Message msg = null;
		if (handler != null) {
			msg = this.handler.obtainMessage(responseMessage, response);
		} else {
			msg = new Message();
			msg.what = responseMessage;
			msg.obj = response;
		}
		return msg;
	}

	final void handleResponse(final HttpResponse response) {
		// Get HTTP Status code
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity entity = null;
			HttpEntity rawEntity = response.getEntity();
			if (rawEntity != null) {
				entity = new BufferedHttpEntity(rawEntity);
			}
			// BufferedHttpEntity reads the stream into memory. A response without an entity makes
			// EntityUtils.toString throw, which is reported as a failure with no body. Without a
			// declared charset, the text is decoded as ISO-8859-1.
			responseBody = EntityUtils.toString(entity);
		} catch (Exception e) {
			dispatchFailure(e, null, null);
			return;
		}

		// A 404 with body "{}" is dispatched as HttpResponseException(404, reason) along with
		// "{}".
		if (status.getStatusCode() >= 300) {
			HttpResponseException ex = new HttpResponseException(
					status.getStatusCode(), status.getReasonPhrase());
			dispatchFailure(ex, responseBody, null);
		} else {
			postMessage(buildMessage(SUCCESS_MESSAGE, responseBody));
		}
	}
}
