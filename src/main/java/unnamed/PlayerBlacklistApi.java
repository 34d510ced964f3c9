/*
 * Covers the block-list endpoints: three reads whose paths contain a page and item count or a
 * player ID, and add and remove, which share postPlayerIds. postPlayerIds checks the ID array,
 * caps it at 30 entries, wraps the IDs in {"player_ids": [...]} and sends that to the given path
 * with the caller's method code. If anything fails before sending, the listener gets an error code
 * and no request is made.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ブラックリスト: Block list.
 */
public class PlayerBlacklistApi {

    private static final String logTag = PlayerBlacklistApi.class.getSimpleName();
    
    private PlayerBlacklistApi() {
    }
    
    // public methods
    /**
     * ブラックリストに登録されたプレイヤーの一覧取得
     */
	public static void getBlacklist(int page, int itemsPerPage, ResponseListener delegate) {
		StringBuilder apiPath = new StringBuilder();
		apiPath.append("/v1/player_blacklist");
		// page and itemsPerPage are appended as given, with no range check.
		apiPath.append("?page=").append(page);
		apiPath.append("&ipp=").append(itemsPerPage);
		new SakashoRequest()
			.setApiPath(apiPath.toString())
			.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * ブラックリストから指定のプレイヤーを取得
	 */
	public static void getBlacklistedPlayer(int playerId, ResponseListener delegate) {
		new SakashoRequest()
		.setApiPath("/v1/player_blacklist/" + playerId)
		.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * 指定のプレイヤーについてブラックリスト登録の状態を確認
	 */
	public static void checkBlacklisted(int playerId, ResponseListener delegate) {
		new SakashoRequest()
		.setApiPath("/v1/player_blacklist/blacklist/" + playerId + "/blacklisted")
		.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * ブラックリストにプレイヤーを登録
	 */
	public static void addToBlacklist(int[] playerIds, ResponseListener delegate)
    {
        postPlayerIds(playerIds, "/v1/player_blacklist", 1, delegate);
    }

	/**
	 * ブラックリストからプレイヤーを登録削除
	 */
    public static void removeFromBlacklist(int[] playerIds, ResponseListener delegate)
    {
        // Removal posts the IDs in a body to a separate /remove path, the same way as adding.
        postPlayerIds(playerIds, "/v1/player_blacklist/remove", 2, delegate);
    }

    // private methods
    private static void postPlayerIds(int[] playerIds, String apiUri, int httpMethod, ResponseListener delegate)
    {
        try {
            Validator.checkIntArray(playerIds);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        
        // At most 30 IDs per request; 31 or more gets INVALID_ARGUMENT and nothing is sent.
        if (playerIds.length > 30) {
            ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        
        JSONArray playerIdArray = new JSONArray();
        for (int playerId : playerIds) {
            playerIdArray.put(playerId);
        }
        
        JSONObject playerIdBody = new JSONObject();
        try {
            playerIdBody.put("player_ids", playerIdArray);
        } catch (JSONException e) {
            // A JSON failure here is reported as the INTERNAL_ERROR code, not as a message.
            ErrorSender.sendErrorCode(delegate, ErrorCode.INTERNAL_ERROR, null);
            return;
        }
        new SakashoRequest().setApiPath(apiUri)
        .setRequestBody(new CookedRequestBody(playerIdBody.toString()))
        .setHttpMethod(httpMethod)
        .send(new CookedResponseDelegate(delegate));
    }
}
