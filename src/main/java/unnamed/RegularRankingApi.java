/*
 * Static helpers for the /v1/regular_ranking/categories endpoints. Each helper validates its
 * string ids and URL-encodes them into path segments. It then appends page and ipp, or from and
 * to, as query parameters and sends a new SakashoRequest through CookedResponseDelegate. A failed
 * string check or an unknown sort order is reported to the listener as INVALID_ARGUMENT, and
 * nothing is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class RegularRankingApi {
	private static final String TAG = RegularRankingApi.class.getSimpleName();

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private RegularRankingApi() {
	}

	/**
	 * get regular ranking categories
	 */
	public static void getCategories(final int page, final int ipp, final ResponseListener responseListener) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/regular_ranking/categories");
		
		// page and ipp are appended as given, with no range check. For example, page 1 and ipp 50
		// give ?page=1&ipp=50.
		urlBuilder.append("?page=").append(page);
		urlBuilder.append("&ipp=").append(ipp);

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * get regular ranking category
	 */
	public static void getCategoryRanking(final String categoryId, final int sortOrder,
			final int page, final int ipp, final ResponseListener responseListener) {
		try {
			Validator.checkString(categoryId);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/regular_ranking/categories/").append(EncodingUtil.urlEncode(categoryId));
		
		String sortBy;
		
		// The mapping is 1 to asc, 2 to desc and 0 to default. For example, sortOrder 2, page 1,
		// ipp 50 ends the URL with ?page=1&ipp=50&sort_by_target_id=desc.
		if (sortOrder == 1) {
			sortBy = "asc";
		} else if (sortOrder == 2) {
			sortBy = "desc";
		} else if (sortOrder == 0) {
			sortBy = "default";
		} else {
			// The sort order is checked only after categoryId passed validation, but the error
			// reported is the same.
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		urlBuilder.append("?page=").append(page);
		urlBuilder.append("&ipp=").append(ipp);
		urlBuilder.append("&sort_by_target_id=").append(sortBy);

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}
	
	/**
	 * get user ranking of regular ranking category
	 */
	public static void getUserCategoryRanking(final String categoryId, final String targetId,
			final int page, final int ipp, final ResponseListener responseListener) {
		try {
			Validator.checkString(categoryId);
			Validator.checkString(targetId);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder urlBuilder = new StringBuilder();
		// categoryId and targetId are encoded separately, each as its own path segment.
		urlBuilder.append("/v1/regular_ranking/categories/").append(EncodingUtil.urlEncode(categoryId)).append("/").append(EncodingUtil.urlEncode(targetId));
		
		urlBuilder.append("?page=").append(page);
		urlBuilder.append("&ipp=").append(ipp);

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}

	/**
	 * get user ranking info around of regular ranking category
	 */
	public static void getUserCategoryAround(final String categoryId, final String targetId,
			final int from, final int to, final Integer playerId, final ResponseListener responseListener) {
		try {
			Validator.checkString(categoryId);
			Validator.checkString(targetId);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseListener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("/v1/regular_ranking/categories/").append(EncodingUtil.urlEncode(categoryId)).append("/").append(EncodingUtil.urlEncode(targetId)).append("/around");
		
		urlBuilder.append("?from=").append(from);
		urlBuilder.append("&to=").append(to);

		// A null playerId leaves the parameter out; 7 would append &player_id=7.
		if (playerId != null) {
			urlBuilder.append("&player_id=").append(playerId);
		}

		new SakashoRequest().setApiPath(urlBuilder.toString())
				.send(new CookedResponseDelegate(responseListener));
	}
}
