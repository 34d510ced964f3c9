/*
 * Parses a response body into a JSON value and hands the outcome to the subclass. A plain object
 * goes to onSuccess(JSONObject). Flagged error payloads, arrays, other values and transport
 * failures go to onApiError with an ApiError code. The base handler calls onSuccess(String) for
 * status codes below 300 and onFailure otherwise. A body that fails to parse on the success path
 * is routed into onFailure, so both paths share its fallback codes.
 */
package com.ralnevan.android.ad.api;

import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.util.ApiErrorCode;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.AsyncResponseHandler;

/**
 * Parses response bodies as JSON and routes them to onSuccess or onApiError. onFailure also ends
 * in onApiError, so subclasses handle every outcome there.
 */
public abstract class JsonResponseHandler extends AsyncResponseHandler {
	public JsonResponseHandler() {
	}

	/**
	 * @param callback the caller's callback, which the subclass keeps and answers
	 */
	public JsonResponseHandler(Object callback) {
	}

	/**
	 * Receives the decoded error and the parsed body. When the body is not a JSON object, the
	 * argument is a new empty object, or for an array, the array wrapped under the key "array".
	 */
	public abstract void onApiError(ApiError error, JSONObject result);

	/**
	 * The default treats an object as unexpected and reports INVALID_DATA, so a subclass that
	 * expects object responses must override it.
	 */
	public void onSuccess(JSONObject result) {
		SakashoSystem.isDebugLogEnabled();
		new RuntimeException("Unexpectedly received an object response");
		onApiError(new ApiError(ApiErrorCode.INVALID_DATA), result);
	}

	/**
	 * Dispatches to onSuccess(JSONObject)/onApiError instead
	 */
	@Override
	public final void onSuccess(String content) {
		SakashoSystem.isDebugLogEnabled();
		try {
			// nextValue returns the first JSON value of the body, so a scalar such as "42" gives
			// an Integer and falls to the INVALID_DATA branch below.
			Object result = parseJson(content);
			if (result instanceof JSONObject) {
				JSONObject resultObj = (JSONObject) result;
				// For example, {"success":false,"error":5,"error_msg":"x"} is flagged by
				// isErrorPayload and decoded by the first branch as code 5 with message "x".
				if (isErrorPayload(resultObj)) {
					if (resultObj.has("error")) { //$NON-NLS-1$
						// optInt gives 0 when "error" is not numeric, while a missing "error_msg"
						// throws JSONException and ends in onFailure.
						final int errorCode = resultObj.optInt("error"); //$NON-NLS-1$
						final String errorMsg = resultObj.getString("error_msg"); //$NON-NLS-1$
						onApiError(new ApiError(errorCode, errorMsg), resultObj);
					} else if (resultObj.has("Error")) { //$NON-NLS-1$
						final JSONObject errorObj = resultObj
								.getJSONObject("Error"); //$NON-NLS-1$
						// {"Error":{"Code":"404","Message":"x"}} gives code 404; a non-numeric
						// Code throws NumberFormatException, which the JSONException catch below
						// does not handle.
						final int errorCode = Integer.parseInt(errorObj
								.getString("Code")); //$NON-NLS-1$
						final String errorMsg = errorObj.getString("Message"); //$NON-NLS-1$
						onApiError(new ApiError(errorCode, errorMsg), resultObj);
					} else {
						// A payload flagged only by "success":false gives code 0 with the whole
						// object text as the message.
						onApiError(new ApiError(0, resultObj.toString()), resultObj);
					}
				} else {
					onSuccess((JSONObject) result);
				}
			} else if (result instanceof JSONArray) {
				JSONArray resultArr = (JSONArray) result;
				SakashoSystem.isDebugLogEnabled();
				try {
					new RuntimeException(
							"Unexpectedly received an object response");
					onApiError(new ApiError(ApiErrorCode.INVALID_DATA),
							new JSONObject().put("array", resultArr)); //$NON-NLS-1$
				} catch (JSONException e) {
					new RuntimeException(
							"Unexpectedly received an object response");
					onApiError(new ApiError(ApiErrorCode.INVALID_DATA),
							new JSONObject());
				}
			} else {
				onApiError(new ApiError(ApiErrorCode.INVALID_DATA), new JSONObject());
			}
		} catch (JSONException e) {
			String responseBodyLog = "fail to parse the response to JSON Object from the server response: " + content; //$NON-NLS-1$
			SakashoSystem.isDebugLogEnabled();
			// A null body also arrives here, because parseJson turns it into a JSONException, and
			// onFailure then reports NETWORK_UNAVAILABLE.
			onFailure(e, content);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		String onFailureLog = "onFailure called with responseBody: " + content; //$NON-NLS-1$
		SakashoSystem.isDebugLogEnabled();
		// A null body means no response was read, as when AsyncHttpRequest stops retrying. Any
		// body, whatever its status, is reported as SERVER_ERROR, with the parsed object attached
		// when it is one.
		if (content != null) {
			try {
				Object result = parseJson(content);
				if (result instanceof JSONObject) {
					JSONObject resultObj = (JSONObject) result;
					onApiError(new ApiError(ApiErrorCode.SERVER_ERROR), resultObj);
				} else {
					onApiError(new ApiError(ApiErrorCode.SERVER_ERROR),
							new JSONObject());
				}
			} catch (JSONException e) {
				String responseBodyLog = "fail to parse the response to JSON Object from the server response: " + content; //$NON-NLS-1$
				SakashoSystem.isDebugLogEnabled();
				onApiError(new ApiError(ApiErrorCode.SERVER_ERROR),
						new JSONObject());
			}
		} else {
			onApiError(new ApiError(ApiErrorCode.NETWORK_UNAVAILABLE),
					new JSONObject());
		}
	}

	/**
	 * Checks "success" first, then a boolean "error", then the mere presence of "Error", so
	 * {"success":true,"error":true} is not an error. A value getBoolean cannot read, such as
	 * "error":5, makes the catch return false, and the body is handled as a success.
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

	/**
	 * Reads one value from the start of the text and does not check what follows it.
	 */
	private static Object parseJson(String content) throws JSONException {
		try {
			JSONTokener tokener = new JSONTokener(content);
			return tokener.nextValue();
		} catch (NullPointerException e) {
			// a missing body is reported as a parse failure
			throw new JSONException(content);
		}
	}

}
