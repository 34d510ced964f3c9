package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.SharedResourceApi;

/**
 * 共有領域サーバ関連のAPI
 */
public class SakashoSharedResource {
	/**
	 * Holds static entry points only. The private constructor keeps the class from being
	 * instantiated.
	 */
	private SakashoSharedResource() {
	}

	/**
	 * 共有領域サーバのリソースを作成するAPI
	 * @param type リソースタイプ
	 * @param resourceValue リソース値
	 * @param effectiveSeconds 有効秒数
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext createResource(int type, String resourceValue, int effectiveSeconds,
			SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// Type, value and lifetime are forwarded unchecked, so a zero or negative effectiveSeconds
		// reaches SharedResourceApi as given.
		SharedResourceApi.create(type, resourceValue, effectiveSeconds, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 共有領域サーバのリソースにメッセージを送信するAPI
	 * @param resourceId リソースID
	 * @param messageValue メッセージ値
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext sendMessage(int resourceId, String messageValue,
			SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		SharedResourceApi.sendMessage(resourceId, messageValue, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 共有領域サーバのリソースのメッセージを取得するAPI
	 * @param resourceId リソースID
	 * @param searchOrder ソート順
	 * @param page ページ数
	 * @param ipp 1ページあたりの件数
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getMessages(int resourceId, int searchOrder, int page, int ipp,
			SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// searchOrder should be a SearchOrder constant: 0 none, 1 ascending, 2 descending. Page
		// and ipp are passed without range checks.
		SharedResourceApi.getMessages(resourceId, searchOrder, page, ipp, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 共有領域サーバのタイプ、リソース値、検索オペレーターをもとにしてリソースを検索し取得するAPI
	 * @param searchCriteria 検索条件
	 * @param searchOrder ソート順
	 * @param page ページ数
	 * @param ipp 1ページあたりの件数
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext searchResources(SakashoSharedResourceSearchCriteria searchCriteria, int searchOrder, int page, int ipp,
			SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// The callback is built before the null check so that the error path reports under the
		// same id as the returned context.
		ApiCallRequest callback = new ApiCallRequest(onSuccess, onError, callbackId);
		// A null criteria does not throw. The caller still gets a context and learns of the
		// failure only through the callback.
		if (searchCriteria == null) {
			// 検索条件が無い場合はエラーとしてコールバックへ通知する
			ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
		} else {
			// The search operator comes from the criteria as an int, for example FORWARD_MATCH (1)
			// for a prefix match. No field is validated here.
			SharedResourceApi.search(searchCriteria.getType(), searchCriteria.getResourceValue(), searchCriteria.getSearchOp(),
					searchOrder, page, ipp, callback);
		}
		return context;
	}

	/**
	 * リソースIDをもとにリソースを取得するAPI
	 * @param resourceIds リソースID群
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getResourcesByIds(int[] resourceIds, SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// The id array is passed as is. Null or empty arrays are not checked here.
		SharedResourceApi.getByIds(resourceIds, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * プレイヤーIDをもとにリソースを取得するAPI
	 * @param playerIds プレイヤーID群
	 * @param onSuccess API成功時のCallbackオブジェクト
	 * @param onError APIエラー時のCallbackオブジェクト
	 * @return {@link SakashoAPICallContext}
	 */
	public static SakashoAPICallContext getResourcesByPlayerIds(int[] playerIds, SakashoSystem.OnSuccess onSuccess,
			SakashoSystem.OnError onError) {
		int callbackId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext context = new SakashoAPICallContext(callbackId);
		// The player id array is passed as is. Null or empty arrays are not checked here.
		SharedResourceApi.getByPlayerIds(playerIds, new ApiCallRequest(onSuccess, onError, callbackId));
		return context;
	}

	/**
	 * 検索条件
	 */
	public static class SearchOp {
		/** 等しい */
		public static final int EQUAL = 0;
		/** 前方一致 */
		public static final int FORWARD_MATCH = 1;
		/** 小なり */
		public static final int LESS = 2;
		/** 以下 */
		public static final int LESS_OR_EQUAL = 3;
		/** 大なり */
		public static final int GREATER = 4;
		/** 以上 */
		public static final int GREATER_OR_EQUAL = 5;
	}

	/**
	 * ソート条件
	 */
	public static class SearchOrder {
		/** なし */
		public static final int NONE = 0;
		/** 昇順 */
		public static final int ASC = 1;
		/** 降順 */
		public static final int DESC = 2;
	}
}
