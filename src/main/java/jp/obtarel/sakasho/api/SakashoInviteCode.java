package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.InviteCodeApi;

/**
 * 招待コードに関するサービス群
 *
 */
public class SakashoInviteCode {

	private SakashoInviteCode() {
	}

	/**
	 * 招待コードを取得します。
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInviteCode(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// This takes no argument. useInviteCode, by contrast, takes a code that someone else
		// issued.
		InviteCodeApi.getInviteCode(new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * 招待コードを受け取ります。
	 * @param usedInviteCode   誰かが発行した招待コード
	 * @param onSuccess        成功時のコールバック
	 * @param onError          失敗時のコールバック
	 * @return SakashoAPICallContext
	 */
	public static SakashoAPICallContext useInviteCode(String usedInviteCode, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// usedInviteCode is forwarded unchanged, with no format or null check here.
		InviteCodeApi.registerInviteCode(usedInviteCode, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

}
