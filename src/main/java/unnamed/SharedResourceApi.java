/*
 * Static calls that build a path, query or JSON body and send it through get or post, each
 * answering the listener through a CookedResponseDelegate. Bad input never reaches the network. A
 * JSON failure, or an id array that Validator rejects, is reported to the listener and the method
 * returns.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resources that players share, with their messages. No path for them is named anywhere in the
 * SDK: /v1/shared_resources is chosen in the style of its neighbours (/v1/guild/search,
 * /v1/guild/players/{ids}).
 */
public final class SharedResourceApi {

	/**
	 * The three fields become the JSON body posted to the collection path.
	 */
	public static void create(int type, String value, int effectiveSeconds, ResponseListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("type", type);
			body.put("resource_value", value);
			body.put("effective_seconds", effectiveSeconds);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't make JSON.");
			return;
		}
		post("/v1/shared_resources", body, listener);
	}

	public static void sendMessage(int id, String message, ResponseListener listener) {
		JSONObject body = new JSONObject();
		try {
			body.put("message_value", message);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't make JSON.");
			return;
		}
		post("/v1/shared_resources/" + id + "/messages", body, listener);
	}

	/**
	 * All query values are ints, so none is encoded. For example, id 4, order 1, page 2 and ipp 20
	 * give /v1/shared_resources/4/messages?page=2&ipp=20&order=1.
	 */
	public static void getMessages(int id, int order, int page, int ipp, ResponseListener listener) {
		get("/v1/shared_resources/" + id + "/messages?page=" + page + "&ipp=" + ipp + "&order=" + order, listener);
	}

	/**
	 * Only value is free text, so only it is URL-encoded.
	 */
	public static void search(int type, String value, int searchOp, int order, int page, int ipp,
			ResponseListener listener) {
		get("/v1/shared_resources/search?page=" + page + "&ipp=" + ipp + "&type=" + type
				+ "&resource_value=" + EncodingUtil.urlEncode(value) + "&search_op=" + searchOp
				+ "&order=" + order, listener);
	}

	/**
	 * Ids are joined with commas into one path segment, so {3, 5} gives /v1/shared_resources/3,5.
	 */
	public static void getByIds(int[] ids, ResponseListener listener) {
		try {
			Validator.checkIntArray(ids);
		} catch (IllegalArgumentException e) {
			// Reported as INVALID_ARGUMENT with no message, and nothing is sent.
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		get("/v1/shared_resources/" + StringUtil.joinInts(ids, ","), listener);
	}

	/**
	 * Same check and joining as getByIds, under the players/ segment.
	 */
	public static void getByPlayerIds(int[] playerIds, ResponseListener listener) {
		try {
			Validator.checkIntArray(playerIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		get("/v1/shared_resources/players/" + StringUtil.joinInts(playerIds, ","), listener);
	}

	private static void get(String path, ResponseListener listener) {
		new SakashoRequest()
			.setApiPath(path)
			.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Unlike get, sets HTTP method code 1 and sends the JSON's string form as a CookedRequestBody.
	 */
	private static void post(String path, JSONObject body, ResponseListener listener) {
		new SakashoRequest()
			.setApiPath(path)
			.setHttpMethod(1)
			.setRequestBody(new CookedRequestBody(body.toString()))
			.send(new CookedResponseDelegate(listener));
	}
}
