package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of the login chain: stores the session and player id, then reports success.
 */
final class SessionCallback implements ResponseListener {
	final LoginController controller;
	
	SessionCallback(LoginController controller) {
		this.controller = controller;
	}

	@Override
	public final int getStatus()
	{
		return 0;
	}

	@Override
	public final void onFailure(int httpCode, String subErrorCode, byte[] respBody)
	{
		ResponseListener delegate = controller.takeDelegate();
		LoginController.resetLoginState();
		if (delegate != null)
		{
            delegate.onFailure(httpCode, subErrorCode, respBody);
        }
	}

	@Override
	public final void onSuccess(int statusCode, Header2[] headers, byte[] respBody)
	{
		// The delegate is taken once here, so every exit below reports to the same listener.
		ResponseListener delegate = controller.takeDelegate();
		String sessionId = SakashoRequest.b();
		// Without a session id the login ends with INTERNAL_ERROR before the body is read.
		if (sessionId == null)
        {
			LoginController.resetLoginState();
            ErrorSender.sendErrorCode(delegate, ErrorCode.INTERNAL_ERROR, null);
            return;
        }
        
		SakashoSystem.h();
		new StringBuilder("player_session_id=\"").append(sessionId).append("\"");

        try {
            JSONObject o = new JSONObject(StringUtil.bytesToString(respBody));
            int playerId = o.getInt("player_id");
            SakashoRequest.b(playerId);
        } catch (JSONException e) {
        	LoginController.resetLoginState();
            ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_RESPONSE, null);
            return;
        }

        // The session id is stored only after player_id has parsed. The flag is cleared before the
        // delegate runs, so the delegate can start a new login.
        SakashoLogin.updateSessionId(sessionId);

        ResponseCache.instance.clear();
        LoginController.resetLoginState();
        if (delegate != null) {
            delegate.onSuccess(statusCode, headers, respBody);
        }
	}

}
