/*
 * Fetches an invite code and registers one, both on /v1/invite_code. Registration sends
 * {"invite_code": code} with method code 2.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class InviteCodeApi {

	/**
	 * 招待コードの取得
	 */
	public static void getInviteCode(ResponseListener listener) {
		new SakashoRequest()
		.setApiPath("/v1/invite_code")
		.send(new CookedResponseDelegate(listener));
	}
	
	/**
	 * 招待コードの登録
	 */
	public static void registerInviteCode(String code, ResponseListener listener) {
		
		JSONObject requestBody = new JSONObject();
		try {
			// With org.json, putting a null code removes the key, so the body is then an empty
			// object. A put failure reports the fixed text "System error".
			requestBody.put("invite_code", code);
		} catch (JSONException e) {
			ErrorSender.sendError(listener, "System error");
			return;
		}
		
		new SakashoRequest()
			.setApiPath("/v1/invite_code")
			.setHttpMethod(2)
			.setRequestBody(new CookedRequestBody(requestBody.toString()))
			.send(new CookedResponseDelegate(listener));
		
	}
}
