/*
 * Friend-list and friend-request operations, each a static method that builds a path under
 * /v1/friends, /v1/friend_requests or /v1/player, adds a JSON body where needed, and sends one
 * SakashoRequest whose result reaches the caller's ResponseListener through a
 * CookedResponseDelegate. No state is kept between calls, and each method returns before the
 * response arrives. When an argument check or JSON building fails, the error goes to the same
 * listener through ErrorSender and nothing is sent. Calls that change state choose a method code
 * with setHttpMethod. Plain reads leave the request's default.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class FriendApi {
	
	/**
	 * page and ipp go into the query unchecked, so page 2 with ipp 20 yields
	 * /v1/friends?page=2&ipp=20.
	 */
	public static void getFriends(int page, int ipp, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friends");
		url.append("?page=").append(page);
		url.append("&ipp=").append(ipp);
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void approveFriendRequest(int targetPlayerId, boolean autoAcceptionEnabled, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests").append("/" + targetPlayerId);
		// The auto_acception flag is sent only when true. Approving player 42 with it gives
		// /v1/friend_requests/42?auto_acception=true, and with false the query is left off.
		if (autoAcceptionEnabled) {
			url.append("?auto_acception=true");
		}
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(1)
			.send(new CookedResponseDelegate(listener));
	}

	public static void getReceivedFriendRequests(int page, int ipp, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests/received_request");
		url.append("?page=").append(page);
		url.append("&ipp=").append(ipp);
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void getSentFriendRequests(int page, int ipp, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests/sent_request");
		url.append("?page=").append(page);
		url.append("&ipp=").append(ipp);
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	/**
	 * Accept, refuse, block and unblock all address one player's request as
	 * /v1/friend_requests/{id}/{action} with method code 2 and no body. Only the id and the last
	 * segment differ, so accepting player 7 targets /v1/friend_requests/7/acception.
	 */
	public static void acceptFriendRequest(int requestPlayerId, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests").append("/" + requestPlayerId).append("/acception");
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void refuseFriendRequest(int requestPlayerId, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests").append("/" + requestPlayerId).append("/refusal");
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.send(new CookedResponseDelegate(listener));
	}

	public static void blockFriendRequest(int requestPlayerId, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests").append("/" + requestPlayerId).append("/block");
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void unblockFriendRequest(int blockedPlayerId, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests").append("/" + blockedPlayerId).append("/unblock");
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.send(new CookedResponseDelegate(listener));
	}
	
	/**
	 * Uses method code 3 on /v1/friends/{id}. deleteFriendRequest below does the same on
	 * /v1/friend_requests/{id}.
	 */
	public static void removeFriend(int targetPlayerId, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friends/").append(targetPlayerId);
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(3)
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void deleteFriendRequest(int otherPlayerId, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests/").append(otherPlayerId);
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(3)
			.send(new CookedResponseDelegate(listener));
	}

	public static void setFriendLimit(int count, ResponseListener listener) {
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/friends/limit");
		
		// The limit is sent as the body {"friend_limit": count} on /v1/friends/limit with method
		// code 2. getFriendLimit reads the same path with no body.
		JSONObject params = new JSONObject();
		// If building the body throws, the exception message goes to the listener and no request
		// is made.
		try {
			params.put("friend_limit", count);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, e.getMessage());
			return;
		}
		
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.setRequestBody(new CookedRequestBody(params.toString()))
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void getFriendLimit(ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friends/limit");
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void getBlockedFriendRequests(int page, int ipp, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/friend_requests/blocked_request");
		url.append("?page=").append(page);
		url.append("&ipp=").append(ipp);
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void setFavoriteFriends(int[] targetPlayerIds, int isFavorite, ResponseListener listener) {
		
		// A null array is swapped for an empty one so joinInts receives an array. The ids form one
		// comma-joined path segment before /favorite, and isFavorite is sent unchanged as the
		// favorite field.
		if (targetPlayerIds == null) {
			targetPlayerIds = new int[0];
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/friends");
		url.append("/").append(StringUtil.joinInts(targetPlayerIds, ","));
		url.append("/favorite");
		
		JSONObject params = new JSONObject();
		try {
			params.put("favorite", isFavorite);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, e.getMessage());
			return;
		}
		
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.setRequestBody(new CookedRequestBody(params.toString()))
			.send(new CookedResponseDelegate(listener));
	}

	public static void refuseFriendRequests(int[] playerIds, ResponseListener listener) {
		
		StringBuilder url = new StringBuilder();
		
		// Unlike refuseFriendRequest, the id array goes through Validator before any path is
		// built. A rejection becomes INVALID_ARGUMENT and nothing is sent.
		try {
			Validator.checkIntArray(playerIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		url.append("/v1/friend_requests");
		url.append("/").append(StringUtil.joinInts(playerIds, ","));
		url.append("/refusal");
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.send(new CookedResponseDelegate(listener));
	}
	
	/**
	 * Sets the friend limit for several players named by string ids, which are URL-encoded and
	 * comma-joined into /v1/player/{ids}/friends/limit?dont_delete=true.
	 */
	public static void updatePlayerFriendLimit(
			String[] targetPlayerIds, String commonSavedData, boolean sameSavedData, 
			int count, ResponseListener listener) {
		
		try {
			Validator.checkStrings(targetPlayerIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/player").append("/").append(EncodingUtil.joinUrlEncoded(targetPlayerIds, ","));
		url.append("/friends/limit").append("?dont_delete=true");
		
		// commonSavedData must parse as a JSON object, or INVALID_JSON is reported. The parsed
		// object is nested under player_saved_data next to friend_limit.
		JSONObject sd = null;
		try {
			sd = new JSONObject(commonSavedData);
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_JSON, null);
			return;
		}
		
		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("friend_limit", count);
			requestBody.put("player_saved_data", sd);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, e.getMessage());
			return;
		}
		
		// sameSavedData picks method code 2 when true and 4 when false. The path and body are the
		// same either way.
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(sameSavedData ? 2 : 4)
			.setRequestBody(new CookedRequestBody(requestBody.toString()))
			.send(new CookedResponseDelegate(listener));
	}
}
