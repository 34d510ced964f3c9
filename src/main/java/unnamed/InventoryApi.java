/*
 * Reads and receives inventory items: a paged list with type filters, a fetch by ids, and a
 * receive by ids, each as one SakashoRequest reported to the listener.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public final class InventoryApi {
	
	/**
	 * Returns true as soon as one element is below zero. getInventories takes that to mean no type
	 * filter.
	 */
	private static boolean containsNegative(int[] ids) {
		for (int i : ids) {
			if (i < 0) return true;
		}
		return false;
	}
	
	/**
	 * 
	 * アイテム一覧の取得
	 * 
	 * @param page ページ
	 * @param ipp 1ページ当たりの取得件数
	 * @param onlyUnreceive 未受け取りのアイテムだけを返すか
	 * @param inventoryType アイテムの種類
	 */
	public static void getInventories(int page, int ipp, boolean onlyUnreceive, int inventoryType, int[] inventoryTypes, ResponseListener listener) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/inventories");
		url.append("?page=").append(page);
		url.append("&ipp=").append(ipp);
		// The array takes priority over the single type. {1, 2} adds &type= with the joined array,
		// and {1, -1} adds no type at all. Only when the array is null or empty does inventoryType
		// 3 give &type=3, and a negative inventoryType adds nothing.
		if (inventoryTypes != null && inventoryTypes.length > 0) {
			// 負の値が含まれていたらtypesを無視してすべてをフェッチ
			if (!containsNegative(inventoryTypes)) {
				String typesString = StringUtil.joinInts(inventoryTypes, ",");
				url.append("&type=").append(typesString);
			}
		} else if (inventoryType >= 0) {
			// inventoryTypesが設定された場合、inventoryTypeは無視する。
			url.append("&type=").append(inventoryType);
		}
		// only_unreceived is sent only as false. When onlyUnreceive is true, the parameter is left
		// out.
		if (onlyUnreceive == false) {
			url.append("&only_unreceived=false");
		}
		new SakashoRequest()
			.setApiPath(url.toString())
			.send(new CookedResponseDelegate(listener));
	}

	public static void getInventoriesByIds(int[] idList, ResponseListener listener){
		StringBuilder url = new StringBuilder();
		
		try {
			Validator.checkIntArray(idList);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		url.append("/v1/inventories/");
	
		// Ids are written with a comma before each one after the first, so {7, 9} yields
		// /v1/inventories/7,9.
		for (int i = 0; i < idList.length; i++){
				if (i > 0) {
					url.append(',');
				}
				url.append(idList[i]);
		}
		new SakashoRequest()
		.setApiPath(url.toString())
		.send(new CookedResponseDelegate(listener));
	}
	
	public static void receiveInventories(int[] idList, ResponseListener listener) {
		// The Ralnevan check comes first, so on that platform even invalid ids get
		// NOT_SUPPORTED_ON_RALNEVAN.
		if (SakashoSystem.dependsOnRalnevan()) {
			ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
			return;
		}
		
		try {
			Validator.checkIntArray(idList);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		
		StringBuilder url = new StringBuilder();
		url.append("/v1/inventories/");
		
		for (int i = 0; i < idList.length; i++) {
			if (i > 0) {
				url.append(',');
			}
			url.append(idList[i]);
		}
		
		// Receiving uses the same path as getInventoriesByIds and differs only in method code 2.
		new SakashoRequest()
			.setApiPath(url.toString())
			.setHttpMethod(2)
			.send(new CookedResponseDelegate(listener));
	}
}
