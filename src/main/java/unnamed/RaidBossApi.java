package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static raidboss helpers. Argument and JSON errors are reported to the listener and stop the
 * request.
 */
final public class RaidBossApi {
	/**
	 * Attack the entity
	 * @param entityId         The entity ID
	 * @param damage           The damage
	 * @param attackPlayerCount   The count of attack players
	 * @param namespacesForResponse  The array of namespaces for returning the player-saved-data.
	 *                               If do not need to return data, set an empty array.
	 * @param namespacesForSave       The array of namespaces for storing the player-saved-data
	 * @param playerSavedData   The player-saved-data
	 * @param responseDelegate  The response delegate
	 */
	public static void postEntityAttack(int entityId,
										int damage,
										int attackPlayerCount,
										String[] namespacesForResponse,
										String[] namespacesForSave,
										String playerSavedData,
										boolean usePostRequestMethod,
										ResponseListener responseDelegate) {

		try {
			// namespacesForResponse only has to be non-null, and an empty array is allowed.
			// namespacesForSave gets the stricter checkStrings.
			Validator.checkStringArrayNotNull(namespacesForResponse);
			Validator.checkStrings(namespacesForSave);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("/v1/raidboss/entity");

		JSONObject playerSavedDataObject;
		try {
			// playerSavedData must parse as a JSON object. An array or invalid text gives
			// INVALID_JSON.
			playerSavedDataObject = new JSONObject(playerSavedData);
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_JSON, null);
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("entity_id", entityId);
			// A damage of 0 or less leaves the "damage" key out entirely.
			if(damage > 0){
				json.put("damage",damage);
			}
			json.put("attack_player_count", attackPlayerCount);
			JSONArray namespaceForResponseArray = new JSONArray();
			for (int i = 0; i < namespacesForResponse.length; i++) {
				namespaceForResponseArray.put(namespacesForResponse[i]);
			}
			json.put("namespaces_for_response", namespaceForResponseArray);

			JSONArray namespaceForSaveArray = new JSONArray();
			for (int i = 0; i < namespacesForSave.length; i++) {
				namespaceForSaveArray.put(namespacesForSave[i]);
			}
			json.put("namespaces_for_save", namespaceForSaveArray);

			// The saved data is nested as a JSON object, not as a string.
			json.put("player_saved_data", playerSavedDataObject);

		} catch (JSONException e) {
			// JSON 生成に有り得ないエラーが発生した
			ErrorSender.sendError(responseDelegate, "Can't make JSON.");
			return;
		}

		// usePostRequestMethod only chooses between method codes 2 and 4; the path and body are
		// the same either way.
		new SakashoRequest()
				.setApiPath(url.toString())
				.setHttpMethod(usePostRequestMethod ? 2 : 4)
				.setRequestBody(
						new CookedRequestBody(json.toString()))
				.send(new CookedResponseDelegate(responseDelegate));
	}
	/**
	 *  Get my counts.
	 *  @param responseDelegate The response delegate
	 */
	public static void getMyCounts(final ResponseListener responseDelegate) {
		StringBuilder url = new StringBuilder();
		url.append("/v1/raidboss/me/counts");
		new SakashoRequest()
				.setApiPath(url.toString())
				.setHttpMethod(0)
				.send(new CookedResponseDelegate(responseDelegate));
	}

	/**
	 * Get raidboss by key.
	 * @param unique_key     raidboss unique key.
	 * @param responseDelegate The response delegate
	 */
	public static void getRaidBossByKey(final String unique_key, final ResponseListener responseDelegate){
		try {
			// unique_key goes in the JSON body, not the URL, so it is not URL-encoded.
			Validator.checkString(unique_key);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}
		StringBuilder url = new StringBuilder();
		url.append("/v1/raidboss");
		JSONObject json = new JSONObject();
		try {
			json.put("unique_key", unique_key);
		} catch (JSONException e) {
			// JSON 生成に有り得ないエラーが発生した
			ErrorSender.sendError(responseDelegate, "Can't make JSON.");
			return;
		}
		new SakashoRequest()
				.setApiPath(url.toString())
				.setHttpMethod(1)
				.setRequestBody(
						new CookedRequestBody(json.toString())
				)
				.send(new CookedResponseDelegate(responseDelegate));
	}

	/**
	 * Update the status
	 * @param entityId          The entity ID
	 * @param receivedNamespaces The namespaces for receiving
	 * @param playerSavedData   The player-saved-data
	 * @param responseDelegate  The response delegate
	 */
	public static void postReceivedNames(int entityId,
										 String[] receivedNamespaces,
										 String playerSavedData,
										 boolean usePostRequestMethod,
										 ResponseListener responseDelegate) {

		try {
			Validator.checkStrings(receivedNamespaces);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("/v1/raidboss/entity/received");

		JSONObject playerSavedDataObject;
		try {
			playerSavedDataObject = new JSONObject(playerSavedData);
		} catch (JSONException e) {
			ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_JSON, null);
			return;
		}

		JSONObject json = new JSONObject();
		try {
			json.put("entity_id", entityId);

			JSONArray namespaceForResponseArray = new JSONArray();
			for (int i = 0; i < receivedNamespaces.length; i++) {
				namespaceForResponseArray.put(receivedNamespaces[i]);
			}
			// The array is sent under "names", not the keys postEntityAttack uses.
			json.put("names", namespaceForResponseArray);

			json.put("player_saved_data", playerSavedDataObject);

		} catch (JSONException e) {
			// JSON 生成に有り得ないエラーが発生した
			ErrorSender.sendError(responseDelegate, "Can't make JSON.");
			return;
		}

		new SakashoRequest()
				.setApiPath(url.toString())
				.setHttpMethod(usePostRequestMethod ? 2 : 4)
				.setRequestBody(
						new CookedRequestBody(json.toString()))
				.send(new CookedResponseDelegate(responseDelegate));
	}

	/**
	 * Help other's raidboss
	 * @param entityId The helped player-saved-data's entity_id
	 * @param friendCount count of sending max(negative value is not sent)
	 * @param global_count count of sending max(negative value is not sent)
	 * @param namespaces_for_response The array of namespaces for returning the player-saved-data.
	 *                               If do not need to return data, set an empty array.
	 * @param searchKey key to restrict raidboss(cannot null or empty)
	 * @param searchNumber number to narrow key's raidboss to send
	 *
	 * @param responseDelegate  The response delegate
	 */
	public static void postHelp(int entityId,
								final int friendCount,
								final int global_count,
								String[] namespaces_for_response,
								String searchKey,
								int searchNumber,
								ResponseListener responseDelegate) {

		try {
			Validator.checkStringArrayNotNull(namespaces_for_response);
			Validator.checkString(searchKey);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("/v1/raidboss/entity/help");

		JSONObject json = new JSONObject();
		try {
			json.put("entity_id", entityId);
			// A negative count leaves its key out; 0 is still sent.
			if(friendCount >= 0){
				json.put("friend_player_count", friendCount);
			}
			if(global_count >= 0){
				json.put("other_player_count", global_count);
			}
			JSONArray namespaces = new JSONArray();
			for (int i = 0; i < namespaces_for_response.length; i++) {
				namespaces.put(namespaces_for_response[i]);
			}
			json.put("namespaces", namespaces);
			// searchKey has passed checkString above; search_number is sent as given.
			json.put("search_key", searchKey);
			json.put("search_number", searchNumber);
		} catch (JSONException e) {
			// JSON 生成に有り得ないエラーが発生した
			ErrorSender.sendError(responseDelegate, "Can't make JSON.");
			return;
		}

		new SakashoRequest()
				.setApiPath(url.toString())
				.setHttpMethod(1)
				.setRequestBody(
						new CookedRequestBody(json.toString()))
				.send(new CookedResponseDelegate(responseDelegate));
	}

	/**
	 * Get the raidboss of the given id.
	 * @param id ID.
	 * @param playerCount Player count.
	 * @param namespaces Namespaces.
	 * @param responseDelegate  The response delegate
	 */
	public static void getRaidBoss(int id, int playerCount,
								   String[] namespaces,
								   final ResponseListener responseDelegate) {
		try {
			Validator.checkStringArrayNotNull(namespaces);
		} catch (IllegalArgumentException e) {
			ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append("/v1/raidboss");
		url.append("/" + id);
		// "?" and "&" depend on the same playerCount >= 0 test below, so both tests must change
		// together. Example with names needing no encoding: id 7, count 3, ["a","b"] gives
		// /v1/raidboss/7?player_count=3&namespaces=a,b. A count of -1 gives
		// /v1/raidboss/7?namespaces=a,b.
		if(playerCount >=0){
			url.append("?player_count=").append(playerCount);
		}
		url.append(playerCount >= 0 ? "&namespaces=" : "?namespaces=").append(EncodingUtil.joinUrlEncoded(namespaces, ","));

		new SakashoRequest().setApiPath(url.toString())
				.setHttpMethod(0)
				.send(new CookedResponseDelegate(responseDelegate));
	}
	public static void getMyRaidBoss(final ResponseListener responseDelegate){
		StringBuilder url = new StringBuilder();
		url.append("/v1/raidboss/me");

		new SakashoRequest().setApiPath(url.toString())
				.setHttpMethod(0)
				.send(new CookedResponseDelegate(responseDelegate));
	}
}
