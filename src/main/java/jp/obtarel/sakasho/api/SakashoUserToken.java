package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.ApiCallRequest;
import unnamed.PlayerManager;

/**
 * ユーザートークン関連の機能を提供するクラス
 */
public class SakashoUserToken
{
	/**
	 * Every member is static, so this private constructor keeps the class from being instantiated.
	 */
	private SakashoUserToken() {
	}
	/**
	 * プレイヤーのステータスを表す定数
	 */
	public static class PlayerStatus
	{
		/** プレイヤーが作成されていない */
		public static final int PLAYER_NOT_CREATED_STATUS = 0;
		/** プレイヤーが作成済み */
		public static final int PLAYER_CREATED_STATUS = 1;
		/** プレイヤーが移行済み */
		public static final int PLAYER_MIGRATED_STATUS = 2;
	};

	/**
	 * プレイヤーのアカウント状態を表す定数
	 */
	public static class PlayerAccountStatus
	{
		/** サーバーへのアクセスが拒否されている */
		public static final int SERVER_ACCESS_DENY = -1;
		/** 掲示板サーバーへのアクセスが拒否されている */
		public static final int BBS_SERVER_ACCESS_DENY = -2;

	};

	/**
	 * プレイヤーを作成します。
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗時コールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext createPlayer(OnSuccess onSuccess, OnError onError) {
		// The id in the returned context is the same one given to the request, which lets
		// cancelAPICall reach this call.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		PlayerManager.createPlayer(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 合言葉からプレイヤーを作成します。
	 * @param passphrase 使用する合言葉
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗した時のコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext createPlayerFromPassphrase(String passphrase, OnSuccess onSuccess, OnError onError) {
		// This calls PlayerManager.loginWithPassphrase. The passphrase gets no null or empty check
		// here.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		PlayerManager.loginWithPassphrase(passphrase, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * プレイヤーのステータスを取得します。
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗時コールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getPlayerStatus(OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		PlayerManager.checkStatus(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 端末に保存されたログインデータを削除します。
	 */
	public static void clearDeviceLoginData() {
		// This runs directly, with no callback and no call id, so there is nothing to wait for or
		// cancel.
		PlayerManager.logout();
	}

	/**
	 * 端末名を設定します。（デバッグビルドのみ）
	 * @param deviceName 端末名
	 * @param gameId ゲームID
	 */
	public static void setDeviceName(String deviceName, String gameId) {
		// Outside debug builds this does nothing and gives the caller no sign that the name was
		// ignored.
		if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
			PlayerManager.setDeviceName(deviceName, gameId);
		}
	}

	/**
	 * ユーザートークンを設定します。（デバッグビルドのみ）
	 * @param userToken ユーザートークン
	 * @param gameId ゲームID
	 */
	public static void setUserToken(String userToken, String gameId) {
		// Outside debug builds the token is dropped without any notice.
		if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
			PlayerManager.setUserToken(userToken, gameId);
		}
	}

	/**
	 * 端末名を取得します。（デバッグビルドのみ）
	 * @param gameId ゲームID
	 * @param onSuccess 成功時コールバック
	 * @param onError 失敗時コールバック
	 * @return 呼び出しID 0 のコンテキスト
	 */
	public static SakashoAPICallContext getDeviceName(String gameId, OnSuccess onSuccess, OnError onError) {
		// The context always has id 0, never a fresh id, so cancelAPICall returns false for it.
		// Outside debug builds no request is made, and neither onSuccess nor onError is ever
		// called.
		SakashoAPICallContext ctx = new SakashoAPICallContext(0);
		if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
			PlayerManager.fetchDeviceName(gameId, new ApiCallRequest(onSuccess, onError, 0));
		}
		return ctx;
	}

	/**
	 * ユーザートークンを取得します。（デバッグビルドのみ）
	 * @param gameId ゲームID
	 * @param onSuccess 成功時コールバック
	 * @param onError 失敗時コールバック
	 * @return 呼び出しID 0 のコンテキスト
	 */
	public static SakashoAPICallContext getUserToken(String gameId, OnSuccess onSuccess, OnError onError) {
		// As with getDeviceName, the id is always 0, and outside debug builds no callback runs at
		// all.
		SakashoAPICallContext ctx = new SakashoAPICallContext(0);
		if (jp.obtarel.sakasho.core.SakashoSystem.isDebugBuild()) {
			PlayerManager.fetchUserToken(gameId, new ApiCallRequest(onSuccess, onError, 0));
		}
		return ctx;
	}

	/**
	 * Facebookのアクセストークンからプレイヤーを作成します。
	 * @param accessToken facebookトークン文字列
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗した時のコールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext createPlayerFromFacebookToken(String accessToken, OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		PlayerManager.loginWithFacebook(accessToken, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

}
