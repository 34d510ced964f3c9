package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.LogApi;
import unnamed.LabelLog;

/**
 * ログサーバーに送信するAPI群
 */
public class SakashoLog {

	private SakashoLog() {
	}

    /**
	 * @param batch 複数件まとめて送信する場合はtrue
	 */
	private static SakashoAPICallContext sendLogData(SakashoLogData[] logData, boolean batch, SakashoSystem.OnSuccess callbackOnSuccess, SakashoSystem.OnError callbackOnError) {
		// Shared by both public sendLog overloads. The batch flag is the only difference between
		// them.
		int id = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(id);
		final ApiCallRequest r = new ApiCallRequest(callbackOnSuccess, callbackOnError, id);
		// A null array is reported with ErrorCode.INVALID_ARGUMENT and LogApi is not called. An empty array is
		// sent as zero entries.
		if (logData == null) {
			ErrorSender.sendErrorCode(r, ErrorCode.INVALID_ARGUMENT, null);
		} else {
			LabelLog[] entries = new LabelLog[logData.length];
			for (int i = 0; i < logData.length; i++) {
				LabelLog e = new LabelLog();
				e.label = logData[i].label;
				e.jsonData = logData[i].jsonData;
				entries[i] = e;
			}
			LogApi.sendLog(entries, batch, r);
		}
		return c;
	}

	/**
	 * ログを送信します。
	 * @param label     ログラベル名
	 * @param jsonData  ログデータを表すJSONデータ
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext sendLog(String label, String jsonData, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		SakashoLogData logData = new SakashoLogData();
		logData.label = label;
		logData.jsonData = jsonData;
		// A single entry is sent with batch false, even though it is wrapped in an array.
		return sendLogData(new SakashoLogData[] { logData }, false, onSuccess, onError);
	}

	/**
	 * ログを複数送信します。
	 */
	public static SakashoAPICallContext sendLog(SakashoLogData[] logData, SakashoSystem.OnSuccess callbackOnSuccess, SakashoSystem.OnError callbackOnError) {
		// The array overload always sends with batch true, even when the array holds only one
		// entry.
		return sendLogData(logData, true, callbackOnSuccess, callbackOnError);
	}

}
