/*
 * Handles the temporary-credential response during a session login. It parses temporary_credential
 * and request_token_session_id from the raw response and passes them to Auth.authorizeToken, with
 * an AuthorizeTokenCallback for the same controller. A failure takes the controller's delegate,
 * clears loginInProgress and reports the error, which ends the login.
 */
package unnamed;

import com.ralnevan.android.social.common.Auth;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

final class TemporaryCredentialCallback implements ResponseListener {
	final LoginController controller;
	
	TemporaryCredentialCallback(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final int getStatus() {
		return 0;
	}

	@Override
	public final void onFailure(int httpError, String subErrorCode, byte[] respBody)
	{
		// The HTTP failure is passed on unchanged, and only when a delegate exists.
		ResponseListener delegate = controller.takeDelegate();
		LoginController.resetLoginState();
        if (delegate != null) {
            delegate.onFailure(httpError, subErrorCode, respBody);
        }
	}

	@Override
	public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] respBody)
	{
		String json = StringUtil.bytesToString(respBody);
		String temporaryCredential;
		String requestTokenSessionId;
		try {
			JSONObject o = new JSONObject(json);
			temporaryCredential = o.getString("temporary_credential");
			requestTokenSessionId = o.getString("request_token_session_id");
		} catch (JSONException e) {
			ResponseListener delegate = controller.takeDelegate();
			LoginController.resetLoginState();
			// A parse error goes through sendError with the response text, not as an error code.
			ErrorSender.sendError(delegate, "Can't parse response JSON: " + json);
			return;
		}
		
		SakashoSystem.debugLog(new StringBuilder("authorizeToken(").append(temporaryCredential).append(")"));
		Auth.authorizeToken(temporaryCredential, new AuthorizeTokenCallback(controller, temporaryCredential, requestTokenSessionId));
	}

}
