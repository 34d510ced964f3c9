/*
 * Handles the response to a session request in one of two modes, chosen by the constructor. With a
 * LoginController it finishes a login: it reads player_id, records the player and session id,
 * clears ResponseCache, resets loginInProgress and passes the response to the delegate taken from
 * the controller. With a listener it refreshes a session, also applies the returned game id and
 * settings, and leaves the login state untouched. Each constructor sets one of the two fields and
 * nulls the other, and onFailure and onSuccess branch on whether controller is null.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionCallback implements ResponseListener {
	final LoginController controller;
    final ResponseListener listener;
	
	SessionCallback(LoginController controller) {
		this.controller = controller;
		this.listener = null;
	}

    /**
     * Session refresh: the response must hold an integer player_id, a string active_game_id and
     * an object setting. Otherwise the listener gets INVALID_RESPONSE and nothing is updated.
     */
    SessionCallback(ResponseListener listener) {
        this.controller = null;
        this.listener = listener;
    }

	@Override
	public final int getStatus()
	{
        // In login mode this returns 0; in refresh mode it returns the wrapped listener's status.
        return listener != null ? listener.getStatus() : 0;
	}

	@Override
	public final void onFailure(int httpCode, String subErrorCode, byte[] respBody)
	{
        // In refresh mode the failure is forwarded unchanged and the login state is left alone.
        if (controller == null) {
            if (listener != null) {
                listener.onFailure(httpCode, subErrorCode, respBody);
            }
            return;
        }
		ResponseListener delegate = controller.takeDelegate();
		LoginController.resetLoginState();
		if (delegate != null)
		{
            delegate.onFailure(httpCode, subErrorCode, respBody);
        }
	}

	@Override
	public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] respBody)
	{
        if (controller == null) {
            onSessionRefreshed(statusCode, headers, respBody);
            return;
        }
		// The delegate is taken first, so it is consumed on every exit below, error exits
		// included.
		ResponseListener delegate = controller.takeDelegate();
		String sessionId = SakashoRequest.getClientVersion();
		if (sessionId == null)
        {
			LoginController.resetLoginState();
            ErrorSender.sendErrorCode(delegate, ErrorCode.INTERNAL_ERROR, null);
            return;
        }
        
		SakashoSystem.debugLog(new StringBuilder("player_session_id=\"").append(sessionId).append("\""));

        try {
            JSONObject o = new JSONObject(StringUtil.bytesToString(respBody));
            // A missing or non-integer player_id is reported as INVALID_RESPONSE, and the method
            // returns before the session id is stored.
            int playerId = o.getInt("player_id");
            SakashoRequest.updatePlayerId(playerId);
        } catch (JSONException e) {
        	LoginController.resetLoginState();
            ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_RESPONSE, null);
            return;
        }

        // The order is player id, then session id, then cache clear, then flag reset, so the
        // delegate is called after the login is fully recorded.
        SakashoLogin.updateSessionId(sessionId);

        ResponseCache.instance.clear();
        LoginController.resetLoginState();
        if (delegate != null) {
            delegate.onSuccess(statusCode, headers, respBody);
        }
	}

    private void onSessionRefreshed(int statusCode, HttpHeader[] headers, byte[] responseBody) {
        String jsonStr = StringUtil.bytesToString(responseBody);
        SakashoSystem.isDebugLogEnabled();

        final int playerId;
        final String gameId;
        final JSONObject setting;

        try {
            JSONObject json = new JSONObject(jsonStr);
            playerId = json.getInt("player_id");
            gameId = json.getString("active_game_id");
            setting = json.getJSONObject("setting");
        } catch (JSONException e) {
            ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_RESPONSE, "Can't parse response JSON: " + jsonStr);
            return;
        }

        // playerId and gameId are stored before the version check below, so they stay updated even
        // if that check fails.
        SakashoRequest.updatePlayerId(playerId);
        SakashoSystem.setActiveGameId(gameId);

        String version = SakashoRequest.getClientVersion();
        if (version == null) {
            ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_RESPONSE, "Can't get session id");
            return;
        }

        SakashoSystem.isDebugLogEnabled();
        SakashoLogin.updateSessionId(version);
        ResponseCache.instance.clear();

        try {
            // Settings are applied after the session id and cache are updated, and the listener is
            // called next whether or not they applied.
            SakashoSystem.applySettings(setting);
        } catch (JSONException e) {
            // unreadable settings are ignored
            SakashoSystem.isDebugLogEnabled();
        }

        if (listener != null) {
            listener.onSuccess(statusCode, headers, responseBody);
        }
    }
}
