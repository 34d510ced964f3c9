/*
 * Static helpers that build /v1/rankings and /v1/ranking_masters paths, plus a JSON body for score
 * posts. Each helper sends a new SakashoRequest wrapped in a CookedResponseDelegate around the
 * caller's listener. An unknown type, rejected categories or a body that cannot be built is
 * reported to the listener through ErrorSender, and then no request is made. Nothing is returned;
 * results arrive only through the listener.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingApi {
	private static final String TAG = RankingApi.class.getSimpleName();

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private RankingApi() {
	}

	/**
	 * ランキング一覧取得
	 */
	public static void getRankings(final ResponseListener responseListener) {
		String apiPath = "/v1/rankings";

		// No setHttpMethod call here, so the request keeps SakashoRequest's default method.
		new SakashoRequest().setApiPath(apiPath).send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * 指定のランキング取得
	 */
	public static void getRanking(final int rankingId,
			final ResponseListener responseListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/rankings/").append(rankingId);

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * 指定のランキング表取得
	 */
	public static void getRankAround(final int id, final int type,
			final int from, final int to,
			final ResponseListener responseListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/rankings/").append(id).append("/rank");

		// Type 0 selects around and 1 selects friend_around. For example, id 5, type 1, from 1, to
		// 10 gives /v1/rankings/5/rank/friend_around?from=1&to=10.
		switch (type) {
		case 0:
			urlBuilder.append("/around");
			break;
		case 1:
			urlBuilder.append("/friend_around");
			break;
		default:
			ErrorSender.sendError(responseListener, "Type is not allowed: "
					+ type);
			return;
		}

		// from and to are not checked here; the server sees them exactly as given.
		urlBuilder.append("?from=").append(from);
		urlBuilder.append("&to=").append(to);

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * 指定のランキング表取得
	 */
	public static void getRankTop(final int id, final int type,
			final int page, final int ipp,
			final ResponseListener responseListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/rankings/").append(id).append("/rank");

		// Type 0 selects top and 1 selects friend_top. For example, id 5, type 0, page 2, ipp 20
		// gives /v1/rankings/5/rank/top?page=2&ipp=20.
		switch (type) {
		case 0:
			urlBuilder.append("/top");
			break;
		case 1:
			urlBuilder.append("/friend_top");
			break;
		default:
			ErrorSender.sendError(responseListener, "Type is not allowed: "
					+ type);
			return;
		}

		urlBuilder.append("?page=").append(page);
		urlBuilder.append("&ipp=").append(ipp);

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * スコア投稿
	 */
	public static void postScore(final int id, final double score,
			final String extra, final ResponseListener responseListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/rankings/").append(id);

		JSONObject json = new JSONObject();
		// org.json's put rejects a NaN or infinite double with JSONException, so such a score ends
		// as "System error" and is never sent.
		try {
			json.put("score", score);
			// A null extra leaves the key out of the body rather than sending a JSON null.
			if (extra != null) {
				json.put("extra", extra);
			}
		} catch (JSONException e) {
			// JSON 生成に有り得ないエラーが発生した
			ErrorSender.sendError(responseListener, "System error");
			return;
		}

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.setHttpMethod(1)
				.setRequestBody(new CookedRequestBody(json.toString()))
				.send(new CookedResponseDelegate(responseListener));
	}
	
	/**
	 * Get the rank rewards information.
	 *
	 * @param id Ranking ID
	 */
	public static void getRankRewards(final int id, final ResponseListener responseListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/rankings/").append(id).append("/rewards");

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.setHttpMethod(2)
				.send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * Get the ranking masters.
	 *
	 * @param categories Categories
	 */
	public static void getRankingMasters(final String[] categories, final ResponseListener responseListener) {
		SakashoSystem.isDebugLogEnabled();
		
		try {
			// A rejected array becomes INVALID_ARGUMENT before any path is built.
			Validator.checkStrings(categories);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder urlBuilder = new StringBuilder();
		// The categories, joined by joinUrlEncoded with a comma, form the last path segment.
		urlBuilder.append("/v1/ranking_masters/").append(EncodingUtil.joinUrlEncoded(categories, ","));

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}
}
