/*
 * Static entry points for Twitter linkage, each forwarding to TwitterApi. The OAuth return methods
 * take no arguments and return nothing, like clearCallback. The status, link and unlink methods
 * draw a call id, build the returned SakashoAPICallContext from it, and pass the same id with both
 * callbacks to TwitterApi in an ApiCallRequest, tying the context to the callbacks it leads to.
 */
package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.TwitterApi;

/**
 * Twitter関連のAPI
 */
public class SakashoTwitter {
	/**
	 * No instances are needed, since every member is static.
	 */
	private SakashoTwitter() {
	}

	/**
	 * TwitterのOAuthを経て戻った際にプレイヤー生成処理を呼び出すAPI
	 */
	public static void callCreatePlayerFromTwitterAfterOAuth() {
		// No code or hash is passed here, in contrast to the Facebook browser variant.
		TwitterApi.createPlayerFromOAuth();
	}

	/**
	 * TwitterのOAuthを経て戻った際に紐付け処理を呼び出すAPI
	 */
	public static void callLinkWithTwitterAfterOAuth() {
		TwitterApi.linkWithOAuth();
	}

	/**
	 * 自分がTwitterに紐づいているかを取得するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getTwitterLinkageStatus(SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		// Drawing the id before dispatch lets both the context and the request carry the same
		// value.
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		TwitterApi.getLinkageStatus(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 自分のプレイヤーにTwitterを紐づけするAPI
	 * @param isOverwritable 上書き許可フラグ
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext linkWithTwitter(boolean isOverwritable, SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// isOverwritable is forwarded as given, next to the request holding the callbacks.
		TwitterApi.link(isOverwritable, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 自分のTwitterの紐付けを解除するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext unlinkTwitter(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		TwitterApi.unlink(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 設定されているコールバックを破棄するAPI
	 */
	public static void clearCallback() {
		// Only delegates to TwitterApi; callbacks held by already returned contexts are not
		// touched here.
		TwitterApi.clearCallback();
	}
}
