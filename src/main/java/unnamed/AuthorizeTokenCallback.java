/*
 * Receives the outcome of Auth.authorizeToken during a session login. On success it posts the
 * verifier, the temporary credential and the request-token session id to /v1/session/session, and
 * hands the response to a SessionCallback bound to the same LoginController. Both failure paths
 * take the pending delegate from the controller, clear the in-progress flag and report the error,
 * so a new login can start.
 */
package unnamed;

import com.ralnevan.android.social.common.Auth;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class AuthorizeTokenCallback implements Auth.OnAuthorizeTokenComplete {
	final LoginController controller;
	final String temporaryCredential;
	final String requestTokenSessionId;
	
	AuthorizeTokenCallback(LoginController controller, String temporaryCredential, String requestTokenSessionId) {
		this.controller = controller;
		this.temporaryCredential = temporaryCredential;
		this.requestTokenSessionId = requestTokenSessionId;
	}

	public final void onSuccess(String verifier)
	{
        SakashoSystem.debugLog(new StringBuilder("sendVerifier(").append(temporaryCredential).append(", ").append(requestTokenSessionId).append(", ").append(verifier).append(")"));

        JSONObject o = new JSONObject();
        try {
        	o.put("oauth_verifier", verifier);
	        o.put("temporary_credential", temporaryCredential);
	        o.put("request_token_session_id", requestTokenSessionId);
	    } catch (JSONException e) {
	    	// The delegate is taken, then loginInProgress is cleared, then the error is reported,
	    	// the same order as in onError.
	    	ResponseListener delegate = controller.takeDelegate();
	    	LoginController.resetLoginState();
	    	ErrorSender.sendError(delegate, e.getMessage());
	    	return;
	    }
        
        // sendRaw hands the raw response to SessionCallback, which records the player and session
        // before the delegate sees it.
        new SakashoRequest()
        .setApiPath("/v1/session/session")
        .withDeviceData(true)
        .setHttpMethod(1)
        .setRequestBody(new JsonBody(o.toString()))
        .sendRaw(new SessionCallback(controller));
	}
	
	/**
	 * A Ralnevan authorization error ends the login and consumes any temporary delegate.
	 */
	public final void onError(com.ralnevan.android.Error error)
	{
		ResponseListener delegate = controller.takeDelegate();
		LoginController.resetLoginState();
		RalnevanErrorHandler.sendRalnevanError(delegate, error);
	}
}
