package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.StepUpLotApi;

/**
 * ステップアップガチャ関連API
 */
public class SakashoStepUpLot {
	/**
	 * Holds static entry points only. The private constructor keeps the class from being
	 * instantiated.
	 */
	private SakashoStepUpLot() {
	}

	/**
	 * 自分のステップアップガチャレコードを取得するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getStepUpLotRecords(SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// One id goes into both the returned context and the callback, so the caller's context and
		// the eventual result share a single id.
		StepUpLotApi.getRecords(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 指定したステップアップガチャ設定の詳細を取得する。
	 * 確率表示は商品が小数点第4位まで、グループキーが小数点第3位までとなる。
	 * @param key マスター識別文字列。
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getStepUpLotDetail(String key, SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		// Fixed defaults: items to four decimal places, such as 0.0125, and group keys to three,
		// such as 0.125. Changing these numbers changes every caller of this short overload.
		return getStepUpLotDetail(key, 4, 3, onSuccess, onError);
	}

	/**
	 * 指定したステップアップガチャ設定の詳細を取得する。
	 * @param key マスター識別文字列。
	 * @param itemProbabilityDisplayDigit 商品の確率表示。小数点第何位までにするか
	 * @param groupKeyProbabilityDisplayDigit グループキーの確率表示。小数点第何位までにするか
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getStepUpLotDetail(String key, int itemProbabilityDisplayDigit, int groupKeyProbabilityDisplayDigit, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// The digit counts are forwarded without range checks, so zero or negative values reach
		// StepUpLotApi unchanged.
		StepUpLotApi.getDetail(key, itemProbabilityDisplayDigit, groupKeyProbabilityDisplayDigit, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}
	
	
	/**
	 * ステップアップガチャの購入処理を行うAPI
	 * @param key マスター識別文字列。
	 * @param hash 購入確認用ハッシュ値。
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext purchase(String key, String hash, SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// The returned context holds only the call id. The purchase outcome arrives only through
		// the callback.
		StepUpLotApi.purchase(key, hash, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}
}
