/*
 * Single static entry point asking QuestionnaireApi for the questionnaire list; the returned
 * context is built from a drawn call id, and that same id travels with the callbacks in the
 * ApiCallRequest.
 */
package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.QuestionnaireApi;

/**
 * アンケート関連のAPI
 */
public class SakashoQuestionnaire {
	private SakashoQuestionnaire() {
	}

	/**
	 * アンケートの一覧を取得するAPI
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getQuestionnaireList(SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		QuestionnaireApi.getList(new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}
}
