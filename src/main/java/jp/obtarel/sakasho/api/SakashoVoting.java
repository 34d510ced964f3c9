package jp.obtarel.sakasho.api;

import jp.obtarel.sakasho.api.SakashoSystem.OnError;
import jp.obtarel.sakasho.api.SakashoSystem.OnSuccess;
import unnamed.ApiCallRequest;
import unnamed.Voting;

/**
 * 投票機能を提供するクラス
 */
public class SakashoVoting
{
	private SakashoVoting() {
	}
	
	/**
	 * 開催中の投票スケジュールを取得します。
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗時コールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getActiveSchedules(OnSuccess onSuccess, OnError onError) {
		// The id in the returned context is the same one given to the request, so it can be passed
		// to cancelAPICall.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		Voting.fetchSchedules(new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 指定したキーの開催中の投票スケジュールを取得します。
	 * @param uniqueKeys 投票ステージを識別するキー
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗時コールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getActiveSchedulesByKeys(String[] uniqueKeys, OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		// uniqueKeys is passed on as given. Null, empty or duplicate keys are not filtered here.
		Voting.fetchSchedulesByKeys(uniqueKeys, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 投票数を取得します。
	 * @param uniqueKey 投票ステージを識別するキー
	 * @param fromDatetimeUnixtime 集計期間の開始（unixtime）
	 * @param toDatetimeUnixtime 集計期間の終了（unixtime）
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗時コールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getVoteCounts(String uniqueKey, int fromDatetimeUnixtime, int toDatetimeUnixtime, OnSuccess onSuccess, OnError onError) {
		// Both bounds are 32-bit int seconds, so the latest time they can hold is 2147483647.
		// Nothing here checks that from is not after to.
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		Voting.fetchCounts(uniqueKey, fromDatetimeUnixtime, toDatetimeUnixtime, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * 仮想通貨を消費して、投票箱に投票をします。
	 * @param uniqueKey 投票ステージを識別するキー
	 * @param voteBoxKey 投票箱を識別するキー
	 * @param virtualCurrencyId 支払う仮想通貨のID
	 * @param voteCount 投票数
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗時コールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext vote(String uniqueKey, String voteBoxKey, int virtualCurrencyId, int voteCount, OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		// virtualCurrencyId and voteCount are passed on unchecked, so a zero or negative count
		// reaches Voting.vote as it is. The currency is spent by that call, not here.
		Voting.vote(uniqueKey, voteBoxKey, virtualCurrencyId, voteCount, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}

	/**
	 * ログインユーザーの投票数を取得します。
	 * @param uniqueKey 投票ステージを識別するキー
	 * @param onSuccess 成功した時のコールバック
	 * @param onError 失敗時コールバック
	 * @return コンテキスト
	 */
	public static SakashoAPICallContext getMyVoteCounts(String uniqueKey, OnSuccess onSuccess, OnError onError) {
		int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext ctx = new SakashoAPICallContext(callId);
		Voting.fetchMyCounts(uniqueKey, new ApiCallRequest(onSuccess, onError, callId));
		return ctx;
	}
}
