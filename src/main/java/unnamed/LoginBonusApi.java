/*
 * Queries and claims login bonuses: paged lists, a list starting from one bonus id, status for
 * several ids, and a claim for several ids, each sent as one SakashoRequest.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class LoginBonusApi {
	
	/**
	 * 
	 * ログインボーナス一覧の取得
	 * 
	 * @param page
	 * @param ipp
	 */
	public static void getLoginBonuses(int page, int ipp, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/login_bonuses");
		url.append("?page=").append(page);
		url.append("&ipp=").append(ipp);
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	/**
	 * 
	 * ログインボーナス一覧の取得(ログインボーナスID基点)
	 * 
	 * headがtrueならstart=headを付けて取得します。
	 * 
	 * @param loginBonusId
	 * @param head
	 * @param page
	 * @param ipp
	 * @param listener
	 */
	public static void getLoginBonusesFrom(int loginBonusId, boolean head, int page, int ipp, ResponseListener listener) {
		// Id 5, page 1, ipp 10 and head true give /v1/login_bonuses/5?page=1&ipp=10&start=head.
		// With head false the start parameter is left off.
		StringBuilder url = new StringBuilder();
		url.append("/v1/login_bonuses");
		url.append('/').append(loginBonusId);
		url.append("?page=").append(page);
		url.append("&ipp=").append(ipp);
		if (head) {
			url.append("&start=head");
		}
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	/**
	 * 「誰でもログインボーナス一覧取得」
	 * 
	 * @param listener
	 */
	public static void getLoginBonusList(ResponseListener listener) {
		// Same path as getLoginBonuses, but with method code 1 and no paging query.
		new SakashoRequest()
			.setApiPath("/v1/login_bonuses")
			.setHttpMethod(1)
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void getLoginBonusStatus(int[] idList, ResponseListener listener) {
		
		try {
			Validator.checkIntArray(idList);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/login_bonuses/");
		// Validated ids are comma-joined into the path, so {1, 2} requests
		// /v1/login_bonuses/1,2/status.
		for (int i = 0; i < idList.length; i++) {
			if (i > 0) {
				url.append(',');
			}
			url.append(idList[i]);
		}
		url.append("/status");
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}
	
	public static void claimLoginBonuses(int[] idList, ResponseListener listener) {
		
		try {
			Validator.checkIntArray(idList);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/login_bonuses/");
		// The claim builds the same id list without the /status suffix and sends it with method
		// code 1, so {1, 2} goes to /v1/login_bonuses/1,2.
		for (int i = 0; i < idList.length; i++) {
			if (i > 0) {
				url.append(',');
			}
			url.append(idList[i]);
		}
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(1)
			.send(new CookedResponseDelegate(listener));
	}
	
}
