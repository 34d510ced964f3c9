/*
 * Message-queue operations: listing messages, sending a message to integer player ids, deleting
 * messages, and sending or fetching through /v1/player paths keyed by string player ids with saved
 * data and a cdrf token. Each method checks its input, builds any JSON body with org.json, and
 * sends one SakashoRequest whose outcome reaches the listener. A check or parse failure is
 * reported through ErrorSender and nothing is sent. The player-path variants add ?dont_delete=true
 * and attach cdrfToken with setCdrfToken.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageQueueApi {
	
	/**
	 * メッセージ一覧の取得
	 * 
	 * @param label
	 * @param ipp
	 * @param listener
	 */
	public static void getMessageQueues(Integer label, int ipp, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/message_queues");
		// Only ipp is sent, with no page. label is added only when non-null, so ipp 20 and label 3
		// give /v1/message_queues?ipp=20&label=3.
		url.append("?ipp=").append(ipp);
		if (label != null) {
			url.append("&label=").append(label);	
		}
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}

	/**
	 * メッセージの送信
	 * 
	 * @param playerIds
	 * @param messageJsonData
	 * @param label
	 * @param expiredAt
	 * @param listener
	 */
	public static void sendMessage(int[] playerIds, String messageJsonData, Integer label, String expiredAt, boolean serverDeleteFlag, ResponseListener listener) {
		
		// A null id array becomes empty, so the body still carries "player_ids": [].
		if (playerIds == null) {
			playerIds = new int[0];
		}
		
		JSONObject requestBody = new JSONObject();
		
		JSONObject message = null;
		try {
			// messageJsonData must parse as a JSON object, or INVALID_MESSAGE_JSON is reported.
			// The object is nested under message, not sent as a string.
			message = new JSONObject(messageJsonData);
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_MESSAGE_JSON, null);
			return;
		}
		
		JSONArray tempArray = new JSONArray();
		try {
			for (int i = 0; i < playerIds.length; i++) {
				tempArray.put(playerIds[i]);
			}
			requestBody.put("player_ids", tempArray);
			requestBody.put("message", message);
			if (label != null) {
				requestBody.put("label", label.intValue());
			}
			// With org.json, a null expiredAt removes the key, so expired_at is left out rather
			// than sent as null.
			requestBody.put("expired_at", expiredAt);
			requestBody.put("server_delete_flag", serverDeleteFlag);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't build json object: " + e.getMessage());
			return;
		}
		
		new SakashoRequest()
		.setApiPath("/v1/message_queues")
		.setHttpMethod(1)
		.setRequestBody(new CookedRequestBody(requestBody.toString()))
		.send(new CookedResponseDelegate(listener));
		
	}
	
	/**
	 * Builds the same body as sendMessage plus the parsed saved data under player_save_data. It
	 * sends this with method code 2 to a path that names the target players.
	 */
	public static void sendPlayerMessage(int[] playerIds, String messageJsonData, Integer label, String expiredAt, boolean serverDeleteFlag, 
			String[] targetPlayerIds, String savedDataJson, String cdrfToken, ResponseListener listener) {
		
		if (playerIds == null) {
			playerIds = new int[0];
		}
		
		// Only targetPlayerIds is validated. playerIds may be null and becomes an empty list.
		try {
			Validator.checkStrings(targetPlayerIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		JSONObject requestBody = new JSONObject();
		
		JSONObject message = null;
		try {
			message = new JSONObject(messageJsonData);
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_MESSAGE_JSON, null);
			return;
		}
		
		// savedDataJson must parse as a JSON object, or INVALID_SAVED_DATA_JSON is reported.
		// Checks run in the order targets, message, saved data, so the first failure is the one
		// reported.
		JSONObject savedData = null;
		try {
			savedData = new JSONObject(savedDataJson);
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_SAVED_DATA_JSON, null);
			return;
		}
		
		
		JSONArray tempArray = new JSONArray();
		try {
			for (int i = 0; i < playerIds.length; i++) {
				tempArray.put(playerIds[i]);
			}
			requestBody.put("player_ids", tempArray);
			requestBody.put("message", message);
			if (label != null) {
				requestBody.put("label", label.intValue());
			}
			requestBody.put("expired_at", expiredAt);
			requestBody.put("server_delete_flag", serverDeleteFlag);
			requestBody.put("player_save_data", savedData);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "Can't build json object: " + e.getMessage());
			return;
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/player");

		// Each target id is URL-encoded and joined with commas after a leading slash, giving
		// /v1/player/{a},{b}/message_queues/send.
		for (int i = 0; i < targetPlayerIds.length; i++) {
			if (i == 0) {
				url.append("/").append(EncodingUtil.urlEncode(targetPlayerIds[i]));
			} else {
				url.append(",").append(EncodingUtil.urlEncode(targetPlayerIds[i]));
			}
		}
		
		url.append("/message_queues/send").append("?dont_delete=true");
		
		new SakashoRequest()
			.setApiPath(url.toString())
			.setCdrfToken(cdrfToken)
			.setHttpMethod(2)
			.setRequestBody(new CookedRequestBody(requestBody.toString()))
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void deleteMessages(int[] ids, ResponseListener listener) {
		
		try {
			Validator.checkIntArray(ids);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/message_queues");
		
		// Deletion uses method code 3 on comma-joined ids, so {4, 8} targets
		// /v1/message_queues/4,8.
		for (int i = 0; i < ids.length; i++) {
			if (i == 0) {
				url.append("/").append(ids[i]);
			} else {
				url.append(",").append(ids[i]);
			}
		}
		
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(3)
			.send(new CookedResponseDelegate(listener));
	}

	/**
	 * Checks both id arrays before parsing the saved data. The parsed saved-data object is the
	 * entire request body, not nested.
	 */
	public static void getPlayerMessages(int[] ids, String[] playerIds, String savedDataJson, String cdrfToken, ResponseListener listener) {
		try {
			Validator.checkIntArray(ids);
			Validator.checkStrings(playerIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		JSONObject json = null;
		try {
			json = new JSONObject(savedDataJson);
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_SAVED_DATA_JSON, null);
			return;
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/player");
		for (int i = 0; i < playerIds.length; i++) {
			if (i == 0) {
				url.append("/").append(EncodingUtil.urlEncode(playerIds[i]));
			} else {
				url.append(",").append(EncodingUtil.urlEncode(playerIds[i]));
			}
		}
		
		url.append("/message_queues");
		// Message ids follow the player segment, so player ids {p} and ids {4, 8} give
		// /v1/player/{p}/message_queues/4,8?dont_delete=true, where {p} is the encoded id.
		for (int i = 0; i < ids.length; i++) {
			if (i == 0) {
				url.append("/").append(ids[i]);
			} else {
				url.append(",").append(ids[i]);
			}
		}
		
		url.append("?dont_delete=true");
		
		new SakashoRequest()
			.setApiPath(url.toString())
			.setCdrfToken(cdrfToken)
			.setHttpMethod(2)
			.setRequestBody(new CookedRequestBody(json.toString()))
			.send(new CookedResponseDelegate(listener));
	}
}
