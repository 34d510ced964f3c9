package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.ApiCallRequest;
import unnamed.SakashoInfoClient;

/**
 * サポートサイトの取得メソッドを提供するクラス
 */
public class SakashoSupportSite
{
	/**
	 * Every member is static, so this private constructor keeps the class from being instantiated.
	 */
	private SakashoSupportSite() {
	}
	
	/**
	 * トークンを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getToken(OnSuccess onSuccess, OnError onError) {
		// Every method here follows the same steps: take a fresh call id, wrap it in the returned
		// context, and give that same id to the request. The context and the request must carry
		// the same id, because SakashoSystem.cancelAPICall uses that id to find the call.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		// The result arrives later through onSuccess or onError. The context is returned at once
		// without waiting for it.
		SakashoInfoClient.fetchTemporaryToken(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * お知らせ機能で使用するURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getInformationURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchInformation(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 『問い合わせ』機能で使用するURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getInquiryURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchInquiries(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 『ご意見・ご要望』機能で使用するURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getOpinionURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.createOpinion(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * キャンペーンを表示するサポートサイトURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getCampaignURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchCampaigns(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 招待コードのサポートサイトURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getInviteCodeURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.createInviteCode(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}
	
	/**
	 * 自分の招待コードを表示するサポートサイトURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getMyInviteCodeURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchInviteCodes(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 共通テンプレートのURLを取得します。
	 * @param name テンプレート名
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getCommonTemplateURL(String name, OnSuccess onSuccess, OnError onError) {
		// name is passed on unchanged. Nothing here checks for a null or empty name, so that is
		// left to fetchTemplate.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchTemplate(name, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 指定した仮想通貨IDの残高を表示するURLを取得します。
	 * @param currencyIds 仮想通貨のID
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getRemainingForCurrencyIdsURL(int[] currencyIds, OnSuccess onSuccess, OnError onError) {
		// The array is passed on as given. Nothing here checks for a null array, an empty array or
		// duplicate ids.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchVirtualCurrencyBalances(currencyIds, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 制約付きプレイヤーデータのURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getConstrainedPlayerDataURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchPlayerSavedData(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 制約付きプレイヤーデータを編集するURLを取得します。
	 * @param label ラベル
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getConstrainedPlayerDataEditURL(String label, OnSuccess onSuccess, OnError onError) {
		// label is passed on unchanged, with no null or empty check here.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.editPlayerSavedData(label, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * カスタマイズされたお知らせのURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getCustomizedInformationURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchCustomizedInformation(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 独自テンプレートのURLを取得します。
	 * @param name テンプレート名
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getOriginalTemplateURL(String name, OnSuccess onSuccess, OnError onError) {
		// This follows the same id steps as getCommonTemplateURL but calls fetchOriginalTemplate
		// rather than fetchTemplate. Keep the two template kinds on their own calls.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchOriginalTemplate(name, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 違反報告のURLを取得します。
	 * @param offenderId 違反ユーザーのプレイヤーID
	 * @param offenderName 違反ユーザーの名前
	 * @param content 違反内容の補足
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getViolationReportURL(int offenderId, String offenderName, String content, OnSuccess onSuccess, OnError onError) {
		// offenderId, offenderName and content are passed on without checks. A zero or negative
		// id, or a null name or content, reaches reportViolation as it is.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.reportViolation(offenderId, offenderName, content, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * ギルド掲示板スレッドのURLを取得します。
	 * @param onSuccess 成功した時の処理を設定するコールバック
	 * @param onError 失敗した時の処理を設定するコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getGuildBbsThreadURL(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		SakashoInfoClient.fetchBbsGuildThreads(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}
}
