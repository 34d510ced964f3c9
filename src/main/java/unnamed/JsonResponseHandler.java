package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses response bodies as JSON and routes them to onResult or onError. onFailure also ends in
 * onError, so subclasses handle every outcome there.
 */
public abstract class JsonResponseHandler extends AsyncResponseHandler {
	public abstract void onError(RpcError error, JSONObject result);

	/**
	 * By default an object result is treated as INVALID_DATA; subclasses that expect objects
	 * override this.
	 */
	public void onResult(JSONObject result) {
		SakashoSystem.isDebugLogEnabled();
		new RuntimeException("Unexpectedly received an object response");
		onError(new RpcError(ErrorType.INVALID_DATA, (byte) 0), result);
	}

	private Object sessionToken;

	/**
	 * Dispatches to onResult/onError instead
	 */
	@Override
	public final void onSuccess(String content) {
		SakashoSystem.isDebugLogEnabled();
		try {
			Object result = parseJson(content);
			if (result instanceof JSONObject) {
				JSONObject resultObj = (JSONObject) result;
				// Three error shapes are read: "error" as an int with "error_msg"; "Error" as an
				// object with a string "Code" and a "Message"; otherwise code 0 with the whole
				// body as the message.
				if (isErrorPayload(resultObj)) {
					if (resultObj.has("error")) { //$NON-NLS-1$
						final int errorCode = resultObj.getInt("error"); //$NON-NLS-1$
						final String errorMsg = resultObj.getString("error_msg"); //$NON-NLS-1$
						onError(new RpcError(errorCode, errorMsg), resultObj);
					} else if (resultObj.has("Error")) { //$NON-NLS-1$
						final JSONObject errorObj = resultObj
								.getJSONObject("Error"); //$NON-NLS-1$
						final int errorCode = Integer.parseInt(errorObj
								.getString("Code")); //$NON-NLS-1$
						final String errorMsg = errorObj.getString("Message"); //$NON-NLS-1$
						onError(new RpcError(errorCode, errorMsg), resultObj);
					} else {
						onError(new RpcError(0, resultObj.toString()), resultObj);
					}
				} else {
					onResult((JSONObject) result);
				}
			} else if (result instanceof JSONArray) {
				JSONArray resultArr = (JSONArray) result;
				SakashoSystem.isDebugLogEnabled();
				try {
					new RuntimeException(
							"Unexpectedly received an object response");
					onError(new RpcError(ErrorType.INVALID_DATA, (byte) 0),
							new JSONObject().put("array", resultArr)); //$NON-NLS-1$
				} catch (JSONException e) {
					new RuntimeException(
							"Unexpectedly received an object response");
					onError(new RpcError(ErrorType.INVALID_DATA, (byte) 0),
							new JSONObject());
				}
			}
		} catch (JSONException e) {
			String responseBodyLog = "fail to parse the response to JSON Object from the server response: " + content; //$NON-NLS-1$
			SakashoSystem.isDebugLogEnabled();
			// An unparseable body goes to onFailure with the raw content, which ends as
			// SERVER_ERROR.
			onFailure(e, content);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		String onFailureLog = "onFailure called with responseBody: " + content; //$NON-NLS-1$
		SakashoSystem.isDebugLogEnabled();
		// A null body, as after a transport failure, means NETWORK_UNAVAILABLE. Any body means
		// SERVER_ERROR, passing the parsed object when the body is one.
		if (content != null) {
			try {
				Object result = parseJson(content);
				if (result instanceof JSONObject) {
					JSONObject resultObj = (JSONObject) result;
					onError(new RpcError(ErrorType.SERVER_ERROR), resultObj);
				} else {
					onError(new RpcError(ErrorType.SERVER_ERROR),
							new JSONObject());
				}
			} catch (JSONException e) {
				String responseBodyLog = "fail to parse the response to JSON Object from the server response: " + content; //$NON-NLS-1$
				SakashoSystem.isDebugLogEnabled();
				onError(new RpcError(ErrorType.SERVER_ERROR, (byte) 0),
						new JSONObject());
			}
		} else {
			onError(new RpcError(ErrorType.NETWORK_UNAVAILABLE, (byte) 0),
					new JSONObject());
		}
	}

	@Override
	public void onFinish() {
		if (sessionToken instanceof RequestToken) {
			Object token = sessionToken;
		}
	}

	/**
	 * A flag that cannot be read as a boolean counts as no error; for example, {"error": 5} is
	 * treated as success.
	 */
	private static boolean isErrorPayload(JSONObject result) {
		try {
			if (result.has("success")) { //$NON-NLS-1$
				return !result.getBoolean("success"); //$NON-NLS-1$
			} else if (result.has("error")) { //$NON-NLS-1$
				return result.getBoolean("error"); //$NON-NLS-1$
			} else if (result.has("Error")) { //$NON-NLS-1$
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			return false;
		}
	}

	private static Object parseJson(String content) throws JSONException {
		try {
			String jsonString = content;
			JSONTokener tokener = new JSONTokener(jsonString);
			// Any top-level JSON value is accepted, not only objects, and callers branch on its
			// type. An empty string throws JSONException.
			Object j2xArray = tokener.nextValue();
			return j2xArray;
		} catch (NullPointerException e) {
			// a missing body is reported as a parse failure
			throw new JSONException(content);
		}
	}

}
