/*
 * Reads and updates per-player counters kept under named counter masters. Calls on a single master
 * put its name into the path. The multi calls send a JSON body with one entry per player, built
 * from CounterUpdate or TargetCounter objects. A failed check reports INVALID_ARGUMENT and a JSON
 * build failure reports "System error"; in both cases no request is made.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレイヤーに対してカウンタ情報を登録しておき、
 * 任意のタイミングでの加算や取得ができるAPI。
 */
public class PlayerCounterApi {
	
	private static final String logTag = PlayerCounterApi.class.getSimpleName();

	private PlayerCounterApi() {
	}

	// public methods

	/**
	 * 指定カウンタマスタのプレイヤーごとのカウンタ取得
	 */
	public static void getMasterCounters(String counterMasterName, int[] playerIds, ResponseListener delegate) {
		String playerIdList;
		try {
			Validator.checkString(counterMasterName);
			Validator.checkIntArray(playerIds);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		// For playerIds {5, 9} the path ends with /masters/<name>?player_ids=5,9;
		// counterMasterName is inserted as is, without URL encoding.
		playerIdList = StringUtil.joinInts(playerIds, ",");
		new SakashoRequest()
		.setApiPath("/v1/player_counter" +
				"/masters/" + counterMasterName +
				"?player_ids=" + playerIdList)
		.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * カウンタマスタの一覧取得
	 * @param label (optional)
	 */
	public static void listMasters(Integer label, int page, int limit, ResponseListener delegate) {
		StringBuilder builder = new StringBuilder();

		builder.append("/v1/player_counter").append("/masters")
		.append("?page=").append(page)
		.append("&ipp=").append(limit)
		;

		// label is optional: null leaves the parameter out, while a label of 0 is still sent.
		if (label != null) {
			builder.append("&label=").append(label);
		}

		new SakashoRequest()
		.setApiPath(builder.toString())
		.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * カウンタの加算、アップデート
	 */
	public static void updateCounter(String counterMasterName, int playerId, int countDelta, ResponseListener delegate) {
		try {
			Validator.checkString(counterMasterName);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("/v1/player_counter").append("/masters/").append(counterMasterName);

		JSONObject o = new JSONObject();
		try {
			// Both values go as JSON numbers, and the player ID is in the body, not in the path.
			o.put("player_id", playerId);
			o.put("count_delta", countDelta);
		} catch (JSONException e) {
			ErrorSender.sendError(delegate, "System error");
			return;
		}

		new SakashoRequest()
		.setApiPath(builder.toString())
		.setHttpMethod(2)
		.setRequestBody(new CookedRequestBody(o.toString()))
		.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * 複数カウンタの加算、アップデート
	 */
	public static void updateCounters(CounterUpdate[] items, ResponseListener delegate) {
		try {
			Validator.checkObjectArray(items);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("/v1/player_counter").append("/multi_update");

		JSONObject o = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			// Each item becomes {player_id, player_counter_master_name, count_delta}, in array
			// order.
			for (int i = 0; i < items.length; i++) {
				JSONObject data = new JSONObject();
				CounterUpdate item = items[i];
				data.put("player_id", item.playerId);
				data.put("player_counter_master_name", item.counterMasterName);
				data.put("count_delta", item.countDelta);
				array.put(data);
			}
			o.put("counter_update_info", array);
		} catch (JSONException e) {
			ErrorSender.sendError(delegate, "System error");
			return;
		}

		new SakashoRequest()
		.setApiPath(builder.toString())
		.setHttpMethod(2)
		.setRequestBody(new CookedRequestBody(o.toString()))
		.send(new CookedResponseDelegate(delegate));
	}

	/**
	 * 複数カウンタの取得
	 */
	public static void getTargetCounters(TargetCounter[] targets, ResponseListener delegate) {
		try {
			Validator.checkObjectArray(targets);
			// The names are checked for each target before the body loop below reads
			// counterMasterNames.length.
			for (int i = 0; i < targets.length; i++) {
				Validator.checkStrings(targets[i].counterMasterNames);
			}
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder builder = new StringBuilder();
		builder.append("/v1/player_counter").append("/multi_get");

		JSONObject o = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < targets.length; i++) {
				JSONObject data = new JSONObject();
				TargetCounter target = targets[i];
				data.put("player_id", target.playerId);

				// For a target with playerId 7 and names ["a", "b"], the entry is
				// {"player_id":7,"player_counter_master_names":["a","b"]}.
				JSONArray names = new JSONArray();
				for (int j = 0; j < target.counterMasterNames.length; j++) {
					names.put(target.counterMasterNames[j]);
				}
				data.put("player_counter_master_names", names);

				array.put(data);
			}
			o.put("target_counters", array);
		} catch (JSONException e) {
			ErrorSender.sendError(delegate, "System error");
			return;
		}

		new SakashoRequest()
		.setApiPath(builder.toString())
		.setHttpMethod(2)
		.setRequestBody(new CookedRequestBody(o.toString()))
		.send(new CookedResponseDelegate(delegate));
	}
}
