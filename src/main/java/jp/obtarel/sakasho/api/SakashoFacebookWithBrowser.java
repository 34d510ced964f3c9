/*
 * Static entry points for Facebook linkage, each forwarding to FacebookApi. The status, link and
 * unlink methods follow one pattern: draw a call id, build a SakashoAPICallContext from it for the
 * caller, and pass the same id with both callbacks to FacebookApi in an ApiCallRequest, so the
 * returned context and later callbacks share an id. The OAuth return methods and clearCallback
 * return nothing and take no callbacks.
 */
package jp.obtarel.sakasho.api;

import unnamed.FacebookApi;
import unnamed.ApiCallRequest;

/**
 * Facebook関連のブラウザAPI
 */
public class SakashoFacebookWithBrowser {
	/**
	 * All members are static, so the private constructor keeps the class from being instantiated.
	 */
	private SakashoFacebookWithBrowser() {
	}

	/**
	 * FacebookのOAuthを経て戻った際にプレイヤー生成処理を呼び出すAPI
	 * @param codeHash Facebookから受け取ったコードを元にハッシュ化した値
	 */
	public static void callCreatePlayerFromFacebookAfterOAuth(String codeHash) {
		// The hash is forwarded unchanged; no null or empty check happens in this layer.
		FacebookApi.createPlayerFromOAuth(codeHash);
	}

	/**
	 * FacebookのOAuthを経て戻った際に紐付け処理を呼び出すAPI
	 * @param codeHash Facebookから受け取ったコードを元にハッシュ化した値
	 */
	public static void callLinkWithFacebookAfterOAuth(String codeHash) {
		FacebookApi.linkWithOAuth(codeHash);
	}

	/**
	 * 設定されているコールバックを破棄するAPI
	 */
	public static void clearCallback() {
		FacebookApi.clearCallback();
	}
	
	/**
	 * プレイヤーがFacebookに紐づいているか取得するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getFacebookLinkageStatus(SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		// The id is drawn once and used twice, for the returned context and for the request, so
		// the caller can match the two.
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		FacebookApi.getLinkageStatus(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * プレイヤーにFacebookを紐付けするAPI
	 * @param isOverwritable 上書き許可フラグ
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext linkWithFacebook(boolean isOverwritable, SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// isOverwritable is passed through as given, alongside the request that carries the
		// callbacks.
		FacebookApi.link(isOverwritable, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * プレイヤーのFacebookの紐付けを解除するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext unlinkFacebook(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		FacebookApi.unlink(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}
	
}
