package jp.obtarel.sakasho.api;

import unnamed.ApiCallRequest;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.InventoryApi;

/**
 * プレイヤーの持つアイテムの取得についてのAPI群
 *
 * 「インベントリ」とはゲーム内でプレイヤーがもっているアイテムを指します。
 *
 */
public class SakashoInventory {

	private SakashoInventory() {
	}

	/** インベントリの種類を表す値。 */
	public static class InventoryType {
		/** 全タイプ */
		public static final int ALL = -1;
		/** 購入 */
		public static final int PURCHASED = 100;
		/** キャンペーンで配布 */
		public static final int GIVEN_IN_CAMPAIGN = 101;
		/** 仮想通貨で購入 */
		public static final int PURCHASED_WITH_VC = 108;
		/** 招待コードとの交換で配布 */
		public static final int GIVEN_IN_EXCHANGE_FOR_INVITE_CODE = 107;
		/** ログインボーナス配布 */
		public static final int GIVEN_AS_LOGIN_BONUS = 105;
		/** CBTインセンティブ配布 */
		public static final int GIVEN_AS_CBT_INCENTIVE = 110;
		/** 招待報酬 */
		public static final int REWARD_FOR_INVITATION = 106;
		/** ランキング報酬配布 */
		public static final int GIVEN_AS_RANKING_REWARD = 111;
		/** 達成報酬 */
		public static final int GIVEN_AS_ACHIEVEMENT = 109;
	}

	/**
	 * 所持アイテムの一覧をページング付きで取得します。
	 * onlyUnreceived を true とすると、未受け取りのインベントリレコードのみ取得することができます。
	 * 
	 * @param page           ページ番号
	 * @param ipp            ページあたりの件数
	 * @param onlyUnreceived 未受け取りのみ取得する場合はtrue、しない場合はfalse
	 * @param inventoryType  アイテムのインベントリタイプ（SakashoInventory.InventoryType の値）
	 * @param onSuccess      成功時のコールバック
	 * @param onError        失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInventories(int page, int ipp, boolean onlyUnreceived, int inventoryType, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		// This overload only sets onlyUnreceived and type on a fresh criteria. The types value
		// read later stays at whatever SakashoInventoryCriteria starts with.
		SakashoInventoryCriteria criteria = new SakashoInventoryCriteria();
		criteria.setOnlyUnreceived(onlyUnreceived).setType(inventoryType);
		// It then goes through the criteria overload. The criteria is never null here, so the
		// error path is never taken from this method.
		return getInventories(page, ipp, criteria, onSuccess, onError);
	}

	/**
	 * アイテムレコードを複数取得します。
	 * @param inventoryIds  インベントリIDの配列
	 * @param onSuccess     成功時のコールバック
	 * @param onError       失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInventoryRecords(int[] inventoryIds, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// inventoryIds is forwarded without a null or empty check.
		InventoryApi.getInventoriesByIds(inventoryIds, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * インベントリから仮想通貨を受け取ります。
	 * @param inventoryIds  インベントリIDの配列
	 * @param onSuccess     成功時のコールバック
	 * @param onError       失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext receiveVirtualCurrencyFromInventory(int[] inventoryIds, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		// The ids are forwarded unchecked. Duplicate or empty arrays are not filtered on this
		// side.
		InventoryApi.receiveInventories(inventoryIds, new ApiCallRequest(onSuccess, onError, uid));
		return c;
	}

	/**
	 * 所持アイテムの一覧を検索条件を指定してまとめて取得します。
	 * @param page       ページ番号
	 * @param ipp        ページあたりの件数
	 * @param criteria   インベントリアイテム検索条件
	 * @param onSuccess  成功時のコールバック
	 * @param onError    失敗時のコールバック
	 * @return SakashoApiCallContext
	 */
	public static SakashoAPICallContext getInventories(int page, int ipp, SakashoInventoryCriteria criteria, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError) {
		int uid = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
		SakashoAPICallContext c = new SakashoAPICallContext(uid);
		final ApiCallRequest r = new ApiCallRequest(onSuccess, onError, uid);

		// A null criteria is reported with ErrorCode.INVALID_ARGUMENT and InventoryApi is not called. The context
		// is still returned.
		if (criteria == null) {
			ErrorSender.sendErrorCode(r, ErrorCode.INVALID_ARGUMENT, null);
		} else {
			// Both the single type and the types value are passed, so InventoryApi receives each
			// of them even when only one was set.
			InventoryApi.getInventories(page, ipp, criteria.getOnlyUnreceived(), criteria.getType(), criteria.getTypes(), r);
		}

		return c;
	}

}
