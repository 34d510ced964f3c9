package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response must hold an integer player_id, a string active_game_id and an object setting.
 * Otherwise the listener gets INVALID_RESPONSE and nothing is updated.
 */
final class SessionCallback implements ResponseListener {
    final ResponseListener listener;

    SessionCallback(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, Header2[] headers, byte[] responseBody) {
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

        SakashoRequest.updatePlayerId2(playerId);
        SakashoSystem.setActiveGameId(gameId);

        String version = SakashoRequest.getClientVersion();
        // By the time this check runs, the player ID and the active game have already been
        // updated.
        if (version == null) {
            ErrorSender.sendErrorCode(listener, ErrorCode.INVALID_RESPONSE, "Can't get session id");
            return;
        }

        SakashoSystem.isDebugLogEnabled();
        SakashoLogin.updateSessionId(version);
        // All cached responses are dropped, across every group, once the new session ID is set.
        ResponseCache.instance.clear();

        // A setting that cannot be applied does not fail the refresh. The listener still receives
        // the original body.
        try {
            SakashoSystem.applySettings(setting);
        } catch (JSONException e) {
            // unreadable settings are ignored
            SakashoSystem.isDebugLogEnabled();
        }

        if (listener != null) {
            listener.onSuccess(statusCode, headers, responseBody);
        }
    }

    @Override
    public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
        if (listener != null) {
            listener.onFailure(statusCode, errorCode, responseBody);
        }
    }

    @Override
    public int getStatus() {
        return listener != null ? listener.getStatus() : 0;
    }
}
