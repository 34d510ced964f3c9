package jp.obtarel.sakasho.api;

import android.app.Activity;

import unnamed.SakashoLoggerAdapter;

/**
 * SakashoSDKの設定/管理を行うクラス
 */
public class SakashoSystem
{
	private SakashoSystem() {
	}
	/**
	 * サーバーモード
	 */
	public enum ServerMode {
		/** サンドボックス モード */
		SANDBOX(0),

		/** 本番用 モード */
		PRODUCTION(1),

		/** 予約 モード */
		_RESERVED0(1000),

		/** 予約 モード */
		_RESERVED1(1001),

		/** 予約 モード */
		_RESERVED2(2000),

		/** 予約 モード */
		_RESERVED3(2001),

		/** 予約 モード */
		_RESERVED4(10000),

		/** 予約 モード */
		_RESERVED5(10001);

		private int value;

		/**
		 * This stores the value sent to the core. The values are not contiguous (0, 1, 1000, 1001,
		 * ...), so ordinal() cannot replace asInt().
		 */
		ServerMode(int value) {
			this.value = value;
		}

		public final int asInt() {
			return value;
		}

		/**
		 * This scans every mode in turn. An int that matches no mode returns null rather than
		 * throwing, so callers must check for null.
		 */
		public static ServerMode enumOf(int value) {
			for (ServerMode elem : values()) {
				if (elem.value == value) {
					return elem;
				}
			}
			return null;
		}
	};

	/**
	 * SDKのバージョン番号を返します。
	 * @return SDKのバージョン番号
	 */
	public static String getSDKVersionNumber() {
		return "1.19.0";
	}

	/**
	 * 成功時コールバック
	 */
	public static interface OnSuccess {
		/**
		 * 成功時コールバック
		 * @param resultText 結果のテキスト
		 */
		void onSuccess(String resultText);
	}

	/**
	 * 失敗時コールバック
	 */
	public static interface OnError {
		/**
		 * 失敗時コールバック
		 * @param error エラー情報
		 */
		void onError(SakashoError error);
	}

	/**
	 * SDKライブラリの初期化を行います。
	 * @param activity アクティビティ
	 * @param serverMode 接続するサーバのモード
	 * @param gameId ゲームID
	 * @param commonKey 共通キー
	 * @return 初期化の結果
	 */
	public static boolean initialize(Activity activity, ServerMode serverMode, String gameId, String commonKey) {
		// serverMode must not be null, because asInt() is called on it. This version literal must
		// stay the same as the one in getSDKVersionNumber.
		return jp.obtarel.sakasho.core.SakashoSystem.initialize(activity, "Java", "1.19.0", serverMode.asInt(), gameId, commonKey);
	}

	/**
	 * SDKライブラリを終了します。
	 */
	public static void finish() {
		jp.obtarel.sakasho.core.SakashoSystem.finish();
	}

	/**
	 * ロガーを設定します。
	 * @param logger 設定するロガー。無効にする場合は null です。
	 */
	public static void setLogger(SakashoLogger logger) {
		// A null logger turns logging off. Any other logger is wrapped in a new adapter before it
		// is passed on.
		jp.obtarel.sakasho.core.SakashoSystem.setLogger(logger != null ? new SakashoLoggerAdapter(logger) : null);
	}

	/**
	 * SDKを一時停止状態にします。
	 */
	public static void pause() {
		jp.obtarel.sakasho.core.SakashoSystem.pause();
	}

	/**
	 * SDKを再開状態にします。
	 */
	public static void resume() {
		jp.obtarel.sakasho.core.SakashoSystem.resume();
	}

	/**
	 * ビルドIDを返します。
	 * @return ビルドID
	 */
	public static String getBuildId() {
		return jp.obtarel.sakasho.core.SakashoSystem.getBuildId();
	}

	/**
	 * APIの呼び出しをキャンセルします。
	 * @param callId キャンセルする呼び出しのID
	 * @return callIdが正の場合は true、それ以外は false
	 */
	public static boolean cancelAPICall(int callId) {
		// Only positive ids are passed on. Id 0, which the debug-only getters use, returns false
		// here, so those calls cannot be cancelled.
		if (callId > 0) {
			jp.obtarel.sakasho.core.SakashoSystem.cancelAPICall(callId);
			return true;
		}else {
			return false;
		}
	}

	/**
	 * アクティブなゲームIDを設定します。
	 * @param gameId ゲームID
	 */
	public static void setActiveGameId(String gameId) {
		jp.obtarel.sakasho.core.SakashoSystem.setActiveGameId(gameId);
	}

	/**
	 * 接続しているゲームのIDを返します。
	 * @return 接続しているゲームのID
	 */
	public static String getConnectingGameId() {
		return jp.obtarel.sakasho.core.SakashoSystem.getConnectingGameId();
	}

}
