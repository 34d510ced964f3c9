/*
 * Static entry points for repeated achievements. Each call validates its arguments, builds a
 * request path and an optional JSON body, and sends one SakashoRequest, with the caller's listener
 * wrapped in a CookedResponseDelegate. If validation fails, the listener gets INVALID_ARGUMENT
 * through ErrorSender and no request is made. ID lists go into the path as one comma-joined
 * segment built by EncodingUtil.joinUrlEncoded. Request bodies carry the IDs as a JSON array under
 * "keys".
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 繰り返し実績など、実績(Achievement)に関するAPI。
 */
public class AchievementApi {

    private static final String logTag = AchievementApi.class.getSimpleName();
    
    /**
     * The private constructor keeps the class static-only.
     */
    private AchievementApi() {
    }
    
    // public methods
	/**
	 * 繰り返し実績一覧を取得
	 */
	public static void getRepeatedAchievements(ResponseListener delegate) {
		new SakashoRequest().setApiPath("/v1/repeated_achievements").send(new CookedResponseDelegate(delegate));
	}

	/**
	 * 指定の繰り返し実績IDの繰り返し実績一覧を取得
	 */
	public static void getRepeatedAchievementsByKey(String[] achievementIds, ResponseListener delegate) {
		try {
			// Any IllegalArgumentException from Validator becomes INVALID_ARGUMENT for the
			// delegate, before any path is built.
			Validator.checkStrings(achievementIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder apibuilder = new StringBuilder();
		// For IDs {"a", "b"} the path is /v1/repeated_achievements/ followed by each ID
		// URL-encoded and joined with commas.
		apibuilder.append("/v1/repeated_achievements/").append(EncodingUtil.joinUrlEncoded(achievementIds, ","));
		new SakashoRequest().setApiPath(apibuilder.toString()).send(new CookedResponseDelegate(delegate));
	}

	/**
	 * 繰り返し実績のキーを送信
	 */
	public static void addRepeatedAchievements(String[] achievementIds, ResponseListener delegate) {
		try {
			Validator.checkStrings(achievementIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
    			return;
		}

		// Builds {"keys": [id1, id2, ...]} in input order; duplicate IDs are sent as given.
		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < achievementIds.length; i++) {
				array.put(achievementIds[i]);
			}
			json.put("keys", array);
		} catch (JSONException e) {
			ErrorSender.sendError(delegate, "Can't make JSON.");
			return;
		}
		new SakashoRequest()
		.setApiPath("/v1/repeated_achievements")
		.setHttpMethod(1)
		.setRequestBody(new CookedRequestBody(json.toString()))
		.send(new CookedResponseDelegate(delegate));
	}
    
	/**
	 * プレイヤーの実績を、保存データとともに送信する
	 */
	public static void postPlayerAchievements(String[] achievementIds, String[] playerIds, String playerData, boolean asReceived, ResponseListener delegate) {
		// jsonData is assigned only on the success path, so each catch block returns before it
		// could be read.
		JSONObject jsonData;
		try {
			Validator.checkStrings(achievementIds);
			Validator.checkStrings(playerIds);
			Validator.checkString(playerData);
			// playerData must be the text of a JSON object. A parse failure is reported as
			// INVALID_ARGUMENT, the same as a failed check, not as a send error.
			jsonData = new JSONObject(playerData);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder apibuilder = new StringBuilder();
		// For playerIds {"p1", "p2"} the path is /v2/player/p1,p2/achievements, each ID
		// URL-encoded before joining.
		apibuilder.append("/v2/player/").append(EncodingUtil.joinUrlEncoded(playerIds, ",")).append('/').append("achievements");

		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < achievementIds.length; i++) {
				array.put(achievementIds[i]);
			}
			json.put("keys", array);
			// The parsed object is nested as a JSON object, not as the original string, and
			// as_received goes as a JSON boolean.
			json.put("player_saved_data", jsonData);
			json.put("as_received", asReceived);
		} catch (JSONException e) {
			ErrorSender.sendError(delegate, "Can't make JSON.");
			return;
		}
		new SakashoRequest().setApiPath(apibuilder.toString())
		.setHttpMethod(2)
		.setRequestBody(new CookedRequestBody(json.toString()))
		.send(new CookedResponseDelegate(delegate));
	}
}
