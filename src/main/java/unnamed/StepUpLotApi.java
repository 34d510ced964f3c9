/*
 * Three calls on step-up lots: the list, one lot's detail and a purchase. The two that take a key
 * validate it first and URL-encode it into the path. Each answers the listener through a
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step-up lots: server-side lots bought with in-game currency. No path for them is named anywhere
 * in the SDK: /v1/step_up_lots is chosen in the style of its neighbours (/v1/rankings,
 * /v1/repeated_achievements).
 */
public final class StepUpLotApi {

	public static void getRecords(ResponseListener listener) {
		new SakashoRequest()
			.setApiPath("/v1/step_up_lots")
			.send(new CookedResponseDelegate(listener));
	}

	/**
	 * The digit counts say how many decimal places the server gives its probabilities.
	 */
	public static void getDetail(String key, int itemDigits, int groupKeyDigits, ResponseListener listener) {
		try {
			// A key that Validator rejects is reported as INVALID_ARGUMENT, and no request is
			// made.
			Validator.checkString(key);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		// The encoded key is one path segment, and the two digit counts follow as query ints, with
		// the item count first.
		new SakashoRequest()
			.setApiPath("/v1/step_up_lots/" + EncodingUtil.urlEncode(key)
					+ "?item_probability_display_digit=" + itemDigits
					+ "&group_key_probability_display_digit=" + groupKeyDigits)
			.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Draws the lot's next step; the hash is what the detail call gave for the step on show.
	 */
	public static void purchase(String key, String hash, ResponseListener listener) {
		JSONObject body = new JSONObject();
		try {
			// The key check runs first, so an invalid key is reported before the body is built.
			Validator.checkString(key);
			// Under org.json's put, a null hash removes the key and leaves an empty body.
			body.put("hash", hash);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't make JSON.");
			return;
		}
		// Sent with method code 1 and the JSON as text to the lot's purchase path.
		new SakashoRequest()
			.setApiPath("/v1/step_up_lots/" + EncodingUtil.urlEncode(key) + "/purchase")
			.setHttpMethod(1)
			.setRequestBody(new CookedRequestBody(body.toString()))
			.send(new CookedResponseDelegate(listener));
	}
}
