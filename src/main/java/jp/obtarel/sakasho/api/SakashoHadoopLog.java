package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.HadoopLogApi;
import unnamed.HadoopLog;

/**
 * Hadoopへログを送信するAPI群
 */
public class SakashoHadoopLog {

	private SakashoHadoopLog() {
	}

	/**
	 * Hadoopログを送信します。
	 * @param eventId   イベントID
	 * @param jsonData  ログデータを表すJSONデータ
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext sendLogToHadoop(String eventId, String jsonData, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		SakashoHadoopLogData logData = new SakashoHadoopLogData();
		logData.eventId = eventId;
		logData.jsonData = jsonData;
		// A single entry goes through the array overload, so both forms share the same null
		// handling and conversion.
		return sendLogToHadoop(new SakashoHadoopLogData[] { logData }, onSuccess, onError);
	}

	/**
	 * Hadoopログを複数送信します。
	 */
	public static SakashoAPICallContext sendLogToHadoop(SakashoHadoopLogData[] logData, SakashoSystem.OnSuccess callbackOnSuccess, SakashoSystem.OnError callbackOnError) {
		int id = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(id);
		final ApiCallRequest r = new ApiCallRequest(callbackOnSuccess, callbackOnError, id);
		// A null array is reported with ErrorCode.INVALID_ARGUMENT and HadoopLogApi is not called. An empty array
		// is sent as zero entries.
		if (logData == null) {
			ErrorSender.sendErrorCode(r, ErrorCode.INVALID_ARGUMENT, null);
		} else {
			// Each item is copied field by field into a new HadoopLog, keeping the same index
			// order.
			HadoopLog[] entries = new HadoopLog[logData.length];
			for (int i = 0; i < logData.length; i++) {
				HadoopLog e = new HadoopLog();
				e.eventId = logData[i].eventId;
				e.jsonData = logData[i].jsonData;
				entries[i] = e;
			}
			HadoopLogApi.sendLogs(entries, r);
		}
		return c;
	}

}
