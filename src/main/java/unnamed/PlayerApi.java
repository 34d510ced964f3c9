/*
 * Builds player query paths from the arguments and sends each as one request, whose response
 * reaches the caller's listener through CookedResponseDelegate. String ID lists are URL-encoded
 * and comma-joined into one path segment, while int lists are joined with plain commas. Failed
 * validation yields INVALID_ARGUMENT and no request is made. searchPlayers accepts exactly one
 * search condition together with a key, and it turns bit flags into sort parameters.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

/**
 * プレイヤーに関連する SakashoAPI を発行するクラス。
 *
 */
public final class PlayerApi
{
	/**
	 * 指定したプレイヤーIDを持つプレイヤーの情報を取得します。
	 */
    public static void getPlayersWithToken(String[] playerIds, boolean with_token, ResponseListener responseListener)
	{
		try
		{
			Validator.checkStrings(playerIds);
		}
		catch (IllegalArgumentException e)
		{
			ErrorSender.sendErrorCode(responseListener,  ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("/v1/player/").append(EncodingUtil.joinUrlEncoded(playerIds, ","));
		if (with_token) {
			// with_token=1 is the only query parameter here, so it starts with '?'.
			builder.append("?with_token=1");
		}
		new SakashoRequest().setApiPath(builder.toString()).send(new CookedResponseDelegate(responseListener));
	}
	
	public static void getPlayerInventories(String[] playerIds, String path, boolean deleteFlag, int[] inventoryIds, String force, ResponseListener responseListener)
	{
		try
		{
			Validator.checkStrings(playerIds);
		}
		catch (IllegalArgumentException e)
		{
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("/v1/player/").append(EncodingUtil.joinUrlEncoded(playerIds, ","));
		// A null or empty inventoryIds leaves out the inventories segment; {3, 7} adds
		// /inventories/3,7.
		if ((inventoryIds != null) && (inventoryIds.length > 0))
		{
			builder.append('/').append("inventories/");
			for (int i = 0; i < inventoryIds.length; i++)
			{
				if (i > 0) {
					builder.append(',');
				}
				builder.append(inventoryIds[i]);
			}
		}
		// This parameter is appended on every call; deleteFlag changes only the method code below.
		builder.append("?dont_delete=true");
		
		int method;
		if (deleteFlag) {
			method = 2;
		} else {
			method = 4;	
		}
		// force goes to setCdrfToken, and path is sent as the request body, not in the URL.
		new SakashoRequest()
			.setApiPath(builder.toString())
			.setHttpMethod(method)
			.setCdrfToken(force)
			.setRequestBody(new CookedRequestBody(path))
			.send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * For playerIds {1, 2} and names {"a", "b"} the path is /v1/player/1,2/a,b, with the names
	 * URL-encoded.
	 */
	public static void getPlayersByIdAndNames(int[] playerIds, String[] names, ResponseListener responseListener)
	{
		StringBuilder builder = new StringBuilder();
		try
		{
			Validator.checkIntArray(playerIds);
			Validator.checkStrings(names);
		}
		catch (IllegalArgumentException e)
		{
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		builder.append("/v1/player/");
		for (int i = 0; i < playerIds.length; i++)
		{
			if (i > 0) {
				builder.append(',');
			}
			builder.append(playerIds[i]);
		}
		builder.append('/').append(EncodingUtil.joinUrlEncoded(names, ","));
		new SakashoRequest().setApiPath(builder.toString())
		.send(new CookedResponseDelegate(responseListener));
	}
	
	public static void searchPlayers(String key, String query, Integer from, Integer to, String startsWith, boolean friendOnly, boolean excludeAccountBan, String[] namespaces, int orderFlags, int page, int limit, ResponseListener responseListener)
	{
		StringBuilder builder = new StringBuilder();
		builder.append("/v2/player_search");
		builder.append("?page=").append(page);
		builder.append("&ipp=").append(limit);
		// 指定された検索条件の数
		int i = 0;
		if (query != null)
    		{
			// query counts as one condition, from and to together count as one, and startsWith
			// counts as one.
			i = 1;
			builder.append("&query=").append(EncodingUtil.urlEncode(query));
		}
		if ((from != null) || (to != null))
    		{
			i++;
			if (from != null) {
				builder.append("&from=").append(from);
			}
			if (to != null) {
				builder.append("&to=").append(to);
			}
		}
		if (startsWith != null)
		{
			i++;
			builder.append("&starts_with=").append(EncodingUtil.urlEncode(startsWith));
		}
		// The request is sent only when key is given and exactly one condition was set. For
		// example, query plus startsWith gives i = 2, which returns INVALID_ARGUMENT. The optional
		// flags are added only on this path.
		if ((key != null) && (i == 1))
		{
			if (friendOnly) {
				builder.append("&friend_only=1");
			}
			if (excludeAccountBan) {
				builder.append("&exclude_account_ban=1");
			}
			builder.append("&key=").append(EncodingUtil.urlEncode(key));
			if ((namespaces != null) && (namespaces.length > 0)) {
				builder.append("&namespaces=").append(EncodingUtil.joinUrlEncoded(namespaces, ","));
			}
			// Bit 0x1 takes precedence over 0x2, and 0x4 over 0x8. So orderFlags 0x3 sends
			// order_by_key=1, and 0xA sends order_by_key=2 and order_by_updated_at=2.
			if ((orderFlags & 0x1) != 0) {
				builder.append("&order_by_key=1");
			} else if ((orderFlags & 0x2) != 0) {
				builder.append("&order_by_key=2");
			}
			if ((orderFlags & 0x4) != 0) {
				builder.append("&order_by_updated_at=1");
			} else if ((orderFlags & 0x8) != 0) {
				builder.append("&order_by_updated_at=2");
			}
			new SakashoRequest().setApiPath(builder.toString()).send(new CookedResponseDelegate(responseListener));
			return;
		}
		ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
	}

    public static void getPlayerProfiles(String[] path, ResponseListener responseListener)
    {
		try
		{
			Validator.checkStrings(path);
		}
		catch (IllegalArgumentException e)
		{
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
	    		return;
		}
		StringBuilder builder = new StringBuilder();
		// The values in path become one comma-joined, URL-encoded segment after /v1/player/, and
		// no body is sent.
		builder.append("/v1/player/").append(EncodingUtil.joinUrlEncoded(path, ","));
		
		new SakashoRequest()
			.setApiPath(builder.toString())
			.setHttpMethod(3)
			.send(new CookedResponseDelegate(responseListener));
	}
}
