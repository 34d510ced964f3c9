package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.ItemSetApi;

/**
 * アイテムセットに関するAPI群
 *
 */
public class SakashoItemSet {

	private SakashoItemSet() {
	}

	/**
	 * アイテムセットを取得します。
	 * @param itemSetName アイテムセット名
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoAPICallContext
	 */
	public static SakashoAPICallContext getItemSetRecord(String itemSetName, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// Lookup is by name, not by a numeric id. itemSetName is passed as is, and null is not
		// rejected here.
		ItemSetApi.getItemSet(itemSetName, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

}
