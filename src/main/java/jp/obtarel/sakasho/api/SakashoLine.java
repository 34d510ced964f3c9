/*
 * Static entry points for LINE linkage, each forwarding to LineApi. Unlike the Facebook browser
 * variant, the OAuth return methods take no code argument. The request methods draw a call id,
 * wrap it in the returned SakashoAPICallContext, and hand the same id with the success and error
 * callbacks to LineApi inside an ApiCallRequest.
 */
package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.LineApi;

/**
 * LINE関連のAPI
 */
public class SakashoLine {
	/**
	 * Private so the class serves only as a holder of static methods.
	 */
	private SakashoLine() {
	}

	/**
	 * LINEのOAuthを経て戻った際にプレイヤー生成処理を呼び出すAPI
	 */
	public static void callCreatePlayerFromLineAfterOAuth() {
		LineApi.createPlayerFromOAuth();
	}
	
	/**
	 * LINEのOAuthを経て戻った際に紐付け処理を呼び出すAPI
	 */
	public static void callLinkWithLineAfterOAuth() {
		LineApi.linkWithOAuth();
	}

	/**
	 * プレイヤーがLINEに紐づいているか取得するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getLineLinkageStatus(SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		// The context is built from nothing but this id; the outcome reaches the caller through
		// the callbacks in the request.
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		LineApi.getLinkageStatus(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * プレイヤーにLINEを紐付けするAPI
	 * @param isOverwritable 上書き許可フラグ
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext linkWithLine(boolean isOverwritable, SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// The overwrite flag goes to LineApi untouched together with the request.
		LineApi.link(isOverwritable, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * プレイヤーのLINEの紐付けを解除するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext unlinkLine(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		LineApi.unlink(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 設定されているコールバックを破棄するAPI
	 */
	public static void clearCallback() {
		// Takes no arguments and returns nothing; callbacks set through the methods above are not
		// touched here.
		LineApi.clearCallback();
	}
}
