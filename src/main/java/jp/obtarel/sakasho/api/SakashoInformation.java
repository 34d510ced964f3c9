package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.Information;

/**
 * お知らせ取得に関するAPI群
 *
 */
public class SakashoInformation {

	private SakashoInformation() {
	}

	/**
	 * お知らせを取得します。
	 * @param page      ページ番号
	 * @param ipp       ページあたりの件数
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInformation(int page, int ipp, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// page and ipp are forwarded unchecked. This fetches a list, while getInformationRecord
		// fetches one entry by id.
		Information.fetchInformationPage(page, ipp, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * お知らせを取得します。
	 * @param id お知らせIDです
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInformationRecord(int id, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// id is the information id and is separate from uid, which only tracks this call.
		Information.fetchInformation(id, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

}
