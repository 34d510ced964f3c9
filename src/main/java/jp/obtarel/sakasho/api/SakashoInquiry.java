package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.InquiryApi;

/**
 * 問い合わせ関連のAPI群。
 *
 */
public class SakashoInquiry {

	private SakashoInquiry() {
	}

	/**
	 * Values for the flag argument of setInquiryResponseStatus. That method takes a plain int, so
	 * other values are not rejected here.
	 */
	public static class State {
		/** 既読 */
		public static final int ALREADY_READ = 1;
		/** 未読 */
		public static final int UNREAD = 0;
	}

	/**
	 * Values for searchQuery in getInquiryResponsesNumber. The strings are sent as they are, so
	 * their exact text must be kept.
	 */
	public static class SearchQuery {
		/** 削除されていないレスポンス全て */
		public static final String ALL = "NOT DELETED";
		/** 既読のレスポンス */
		public static final String SEEN = "SEEN NOT DELETED";
		/** 未読のレスポンス */
		public static final String UNSEEN = "UNSEEN NOT DELETED";
	}

	/**
	 * 問い合わせ数を取得します。
	 * 
	 * searchQuery に指定する値は SakashoInquiry.SearchQuery クラス内で定数定義しておりますので
	 * そちらをご参考ください。
	 * 
	 * @param searchQuery 検索クエリ
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInquiryResponsesNumber(String searchQuery, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// searchQuery is not checked against SearchQuery. Any string, including null, is
		// forwarded.
		InquiryApi.fetchInquiryReplyCount(searchQuery, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * 問い合わせのレスポンスを取得します。
	 *
	 * @param page         ページ番号
	 * @param ipp          件数
	 * @param onSuccess    成功時のコールバック
	 * @param onError      失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInquiryResponses(int page, int ipp, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		InquiryApi.fetchInquiries(page, ipp, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * 問い合わせのレスポンスを取得します。
	 * @param uid       ユニークID
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInquiryResponse(int uid, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		// The call id is named id because uid is the inquiry's own id in this method and the next
		// two. Passing uid to the context would mix the two.
		int id = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(id);
		InquiryApi.fetchInquiry(uid, new ApiCallRequest(onSuccess, onError, id));
		return c;
	}

	/**
	 * 問い合わせ対応状況を変更します。
	 * @param uid       ユニークID
	 * @param flag      未読か既読かの状態
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext setInquiryResponseStatus(int uid, int flag, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int id = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(id);
		// flag is expected to be one of the State values, but it is forwarded without a check.
		InquiryApi.setInquiryFlag(uid, flag, new ApiCallRequest(onSuccess, onError, id));
		return c;
	}

	/**
	 * 問い合わせのレスポンスを削除します。
	 * @param uid       ユニークID
	 * @param onSuccess 成功時のコールバック
	 * @param onError   失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext deleteInquiryResponse(int uid, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int id = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(id);
		// Documented as deleting a response, but it calls InquiryApi.closeInquiry.
		InquiryApi.closeInquiry(uid, new ApiCallRequest(onSuccess, onError, id));
		return c;
	}

	/**
	 * 問い合わせを送信します。
	 * @param subject 件名
	 * @param body 本文
	 * @param inReplyToUid 返信先の問い合わせのユニーク ID
	 * @param onSuccess 成功時のコールバック
	 * @param onError 失敗時のコールバック
	 * @return SakashoApiCallContext
	 *
	 */
	public static SakashoAPICallContext sendInquiry(String subject, String body, Integer inReplyToUid, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// inReplyToUid is a boxed Integer, so it may be null. It is forwarded unchanged.
		InquiryApi.postInquiry(subject, body, inReplyToUid, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}
}
