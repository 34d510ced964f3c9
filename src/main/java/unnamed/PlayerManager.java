/*
 * Keeps each game's player token and device name in SakashoSystem storage under
 * "SAKASHO_TOKEN_KEY" and "sakasho_random_uuid" and drives the server calls that create, log in
 * and refresh a player. Creation and login post to token endpoints, and TokenCreateDelegate stores
 * the returned token before calling refreshSession. refreshSession clears the session and then
 * posts the stored tokens gathered by buildPlayerTokens. StatusCheckDelegate turns player-exists
 * and player-not-found failures into a success carrying is_created, so the login flow continues in
 * those cases. The remaining methods read, write or back up stored values locally without a
 * request.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for player status, creation, login, session refresh and stored player
 * values. Every public method that sends a request first checks SakashoSystem.dependsOnRalnevan().
 * When it is true, the listener gets RALNEVAN_UNSUPPORTED and nothing is sent.
 */
public class PlayerManager {

    static final String logTag = PlayerManager.class.getSimpleName();
    /**
     * Reported as is_created when the server says the player exists; freshState is reported when
     * it says the player is not found. Neither value is changed in this class.
     */
    private static int existingState = 2;
    private static int freshState = 0;

    private PlayerManager() {
    }

    /**
     * keepPrevious is false here, so a player-exists reply also clears the active game's stored
     * values before the listener hears success.
     */
    public static void checkStatus(final ResponseListener listener) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }

        SakashoRequest request = new SakashoRequest().setApiPath("/v1/status");
        request.send(new CookedResponseDelegate(new StatusCheckDelegate(listener, false)));
    }

    /**
     * Same request as checkStatus, but a player-exists reply leaves the active game's stored
     * values in place.
     */
    public static void checkStatusKeepingPrevious(final ResponseListener listener) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }

        SakashoRequest request = new SakashoRequest().setApiPath("/v1/status");
        request.send(new CookedResponseDelegate(new StatusCheckDelegate(listener, true)));
    }

    public static void createPlayer(final ResponseListener listener) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }

        SakashoSystem.isDebugLogEnabled();
        // This freshly made device name is sent with the request and is then stored next to the
        // returned token by TokenCreateDelegate.
        final String deviceName = SakashoSystem.createDeviceName();
        JSONObject params = new JSONObject();
        try {
            params.put("device_name", deviceName);
            JSONArray playerTokens = buildPlayerTokens(SakashoSystem.getGameId());
            params.put("player_tokens", playerTokens);
            // Built by the same routine, with an empty string in place of the current game id.
            JSONArray previousGameVersionInfo = buildPlayerTokens("");
            params.put("previous_game_version_info", previousGameVersionInfo);
        } catch (JSONException e) {
            // If either array cannot be built, the listener gets an error and no request is sent.
            ErrorSender.sendError(listener, "Can't build json object: " + e.getMessage());
            return;
        }

        // The reply goes to TokenCreateDelegate, which stores the token and runs refreshSession
        // before the listener hears back.
        new SakashoRequest()
                .setApiPath("/v1/token/player")
                .setActiveGameId(SakashoSystem.getActiveGameId())
                .setHttpMethod(1)
                .setRequestBody(new JsonBody(params.toString()))
                .sendRaw(new TokenCreateDelegate(listener, deviceName));
    }


    public static void refreshSession(final ResponseListener listener) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }

        SakashoSystem.isDebugLogEnabled();

        // The old session is cleared before a new one is requested; if clearing fails, that
        // failure goes to the listener and no request is made.
        SakashoLogin.clearSession(new ResponseListener() {

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
                JSONObject bodyJson = new JSONObject();
                try {
                    JSONArray playerTokens = buildPlayerTokens(SakashoSystem.getGameId());
                    bodyJson.put("player_tokens", playerTokens);
                } catch (JSONException e) {
                    ErrorSender.sendError(listener, "Can't build json object: " + e.getMessage());
                    return;
                }

                // The active game id is read here, after clearSession has answered, so an id set
                // by TokenCreateDelegate just before is already in effect.
                new SakashoRequest()
                        .setApiPath("/v2/token/session")
                        .setActiveGameId(SakashoSystem.getActiveGameId())
                        .withDeviceData(true)
                        .setHttpMethod(1)
                        .setRequestBody(new JsonBody(bodyJson.toString()))
                        .sendRaw(new SessionCallback(listener));
            }

            @Override
            public int getStatus() {
                // Without a listener the status is reported as 0.
                return listener != null ? listener.getStatus() : 0;
            }

            @Override
            public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
                if (listener != null) {
                    listener.onFailure(statusCode, errorCode, responseBody);
                }
            }
        });
    }

    public static void loginWithPassphrase(String passphrase, ResponseListener callback) {
        loginWith("passphrase", passphrase, "/v1/token/passphrase", callback);
    }

    public static void loginWithFacebook(String fbAccessToken, ResponseListener callback) {
        loginWith("access_token", fbAccessToken, "/v1/token/facebook", callback);
    }

    /**
     * Sends one credential field to the given token path. A value rejected by
     * Validator.checkString is answered with INVALID_ARGUMENT, and no request is made.
     */
    private static void loginWith(final String key, final String value, final String path, final ResponseListener callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(callback, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }

        try {
            Validator.checkString(value);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        // The status check runs first. Because StatusCheckDelegate reports player-exists and
        // player-not-found as success, login proceeds in those cases, while any other failure
        // stops it here.
        checkStatus(new ResponseListener() {

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
                SakashoSystem.isDebugLogEnabled();

                String savedInstanceId = null;
                // The stored device name is reused when preferences exist and a name is stored;
                // otherwise a new one is made. Either way it is sent and then stored by
                // TokenCreateDelegate.
                if (SakashoSystem.getPreferences() != null) {
                    savedInstanceId = SakashoSystem.getCurrentValue("sakasho_random_uuid");
                }
                final String deviceName = savedInstanceId != null ? savedInstanceId : SakashoSystem.createDeviceName();


                JSONObject params = new JSONObject();
                try {
                    params.put("device_name", deviceName);
                    params.put(key, value);
                    JSONArray playerTokens = buildPlayerTokens(SakashoSystem.getGameId());
                    params.put("player_tokens", playerTokens);
                } catch (JSONException e) {
                    ErrorSender.sendError(callback, "Can't build json object: " + e.getMessage());
                    return;
                }

                new SakashoRequest()
                        .setApiPath(path)
                        .setActiveGameId(SakashoSystem.getActiveGameId())
                        .setHttpMethod(2)
                        .setRequestBody(new JsonBody(params.toString()))
                        .sendRaw(new TokenCreateDelegate(callback, deviceName));
            }

            @Override
            public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
                if (callback != null) {
                    callback.onFailure(statusCode, errorCode, responseBody);
                }
            }

            @Override
            public int getStatus() {
                return callback != null ? callback.getStatus() : 0;
            }
        });
    }

    /**
     * Adds one entry of game_id, player_token and device_name for each game id returned by
     * getGameIds, skipping games where either stored value is missing; with nothing stored the
     * array is empty.
     */
    private static JSONArray buildPlayerTokens(String currentGameId) throws JSONException {

        JSONArray playerTokens = new JSONArray();

        for (String previousGameId : SakashoSystem.getGameIds(currentGameId)) {

            final String previousPlayerToken = SakashoSystem.getValue(previousGameId, "SAKASHO_TOKEN_KEY");
            final String previousDeviceName = SakashoSystem.getValue(previousGameId, "sakasho_random_uuid");

            SakashoSystem.isDebugLogEnabled();

            if (previousPlayerToken != null && previousDeviceName != null) {
                JSONObject playerToken = new JSONObject();
                playerToken.put("game_id", previousGameId);
                playerToken.put("player_token", previousPlayerToken);
                playerToken.put("device_name", previousDeviceName);
                playerTokens.put(playerToken);
            }
        }

        return playerTokens;
    }

    /**
     * Backup the current player's user token and device name. Unless a backup already exists,
     * they are copied to the backup keys; the original values are then removed.
     *
     * @param gameId Game ID which player data belongs to
     * @return true if backup succeeded, otherwise false
     */
    public static boolean backupPlayerData(String gameId) {
        String backedUpPlayerToken = SakashoSystem.getValue(gameId, "SAKASHO_TOKEN_KEY.backup");
        String backedUpDeviceName = SakashoSystem.getValue(gameId, "sakasho_random_uuid.backup");

        boolean backupSucceeded = true;
        // An existing backup of either value is not overwritten; the copy is skipped and the
        // current values are removed anyway.
        if (backedUpPlayerToken == null && backedUpDeviceName == null) {
            String currentPlayerToken = SakashoSystem.getValue(gameId, "SAKASHO_TOKEN_KEY");
            String currentDeviceName = SakashoSystem.getValue(gameId, "sakasho_random_uuid");

            if (!SakashoSystem.putValue(gameId, "SAKASHO_TOKEN_KEY.backup", currentPlayerToken)) {
                backupSucceeded = false;
            }
            if (!SakashoSystem.putValue(gameId, "sakasho_random_uuid.backup", currentDeviceName)) {
                backupSucceeded = false;
            }
        }

        // Originals are removed only if any copying succeeded, so a failed copy keeps them; a
        // failed removal still makes the result false.
        if (backupSucceeded) {
            if (!SakashoSystem.removeValue(gameId, "SAKASHO_TOKEN_KEY")) {
                backupSucceeded = false;
            }
            if (!SakashoSystem.removeValue(gameId, "sakasho_random_uuid")) {
                backupSucceeded = false;
            }
        }

        return backupSucceeded;
    }

    public static void logout() {
        if (SakashoSystem.dependsOnRalnevan()) {
            return;
        }

        // Local login state is cleared before the server session; the clearSession listener
        // ignores the outcome, so the caller gets no result.
        SakashoSystem.clearLoginState();

        SakashoSystem.isDebugLogEnabled();
        SakashoLogin.clearSession(new ResponseListener() {

            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    /**
     * Get the current player's device name.
     *
     * @param gameId Game ID which the device name belongs to
     * @param listener receives the device name as JSON
     */
    public static void fetchDeviceName(String gameId, ResponseListener listener) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }

        // A missing value becomes JSON null, so the reply is {"device_name":null} rather than an
        // error; the listener is called directly with status 200 and no headers.
        Object deviceName = SakashoSystem.getValue(gameId, "sakasho_random_uuid");
        if (deviceName == null) {
            deviceName = JSONObject.NULL;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("device_name", deviceName);
            listener.onSuccess(200, new HttpHeader[]{}, StringUtil.stringToBytes(result.toString()));
        } catch (JSONException e) {
            ErrorSender.sendErrorCode(listener, ErrorCode.JSON_ERROR, null);
        }
    }

    /**
     * Get the current player's user token.
     *
     * @param gameId Game ID which the user token belongs to.
     * @param listener receives the user token as JSON
     */
    public static void fetchUserToken(String gameId, ResponseListener listener) {
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }

        // Same shape as fetchDeviceName: a missing token gives {"user_token":null}.
        Object userToken = SakashoSystem.getValue(gameId, "SAKASHO_TOKEN_KEY");
        if (userToken == null) {
            userToken = JSONObject.NULL;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("user_token", userToken);
            listener.onSuccess(200, new HttpHeader[]{}, StringUtil.stringToBytes(result.toString()));
        } catch (JSONException e) {
            ErrorSender.sendErrorCode(listener, ErrorCode.JSON_ERROR, null);
        }
    }

    /**
     * Writes straight to the given game's storage; no request is sent.
     */
    public static void setDeviceName(String deviceName, String gameId) {
        if (SakashoSystem.dependsOnRalnevan()) {
            return;
        }

        SakashoSystem.putValue(gameId, "sakasho_random_uuid", deviceName);
    }

    public static void setUserToken(String userToken, String gameId) {
        if (SakashoSystem.dependsOnRalnevan()) {
            return;
        }

        SakashoSystem.putValue(gameId, "SAKASHO_TOKEN_KEY", userToken);
    }

    /**
     * Passes successes through and rewrites failures: player-exists and player-not-found become
     * successes, and other failures go on with their resolved code.
     */
    static final class StatusCheckDelegate implements ResponseListener {
        private ResponseListener delegate;
        private boolean keepPrevious;

        public StatusCheckDelegate(ResponseListener delegate, boolean keepPrevious) {
            this.delegate = delegate;
            this.keepPrevious = keepPrevious;
        }

        @Override
        public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
            if (delegate != null) {
                delegate.onSuccess(statusCode, headers, responseBody);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
            if (delegate == null) {
                return;
            }

            // The error detail is read once and serves both the bad-request mapping and the active
            // game id lookup below.
            errorCode = ErrorJson.resolveErrorCode(errorCode, responseBody);
            final JSONObject errorDetail = ErrorJson.extractErrorDetail(responseBody);
            // A bad request is remapped by its detail message. For example, a message equal to
            // PLAYER_NOT_FOUND's code becomes PLAYER_NOT_FOUND with that code's status, and an
            // unrecognised message becomes UNEXPECTED_STATUS.
            if (errorCode.equals(ErrorCode.BAD_REQUEST.getErrorCode())) {
                // bad request: the detail message tells the player state
                final String errorDetailCode = JsonUtil.optStringOr(errorDetail, "message", null);
                final ErrorCode playerError;
                if (ErrorCode.PLAYER_EXISTS.getErrorCode().equals(errorDetailCode)) {
                    playerError = ErrorCode.PLAYER_EXISTS;
                } else if (ErrorCode.PLAYER_NOT_FOUND.getErrorCode().equals(errorDetailCode)) {
                    playerError = ErrorCode.PLAYER_NOT_FOUND;
                } else if (ErrorCode.PLAYER_STATUS_ERROR.getErrorCode().equals(errorDetailCode)) {
                    playerError = ErrorCode.PLAYER_STATUS_ERROR;
                } else {
                    playerError = ErrorCode.UNEXPECTED_STATUS;
                }
                statusCode = playerError.getStatusCode();
                errorCode = playerError.getErrorCode();
            }

            // Only these two codes become a success; PLAYER_STATUS_ERROR and UNEXPECTED_STATUS
            // fall to the else branch as failures.
            if (errorCode.equals(ErrorCode.PLAYER_EXISTS.getErrorCode()) ||
                    errorCode.equals(ErrorCode.PLAYER_NOT_FOUND.getErrorCode())) {

                int state = freshState;

                if (errorCode.equals(ErrorCode.PLAYER_EXISTS.getErrorCode())) {
                    state = existingState;

                    // A player-exists reply must name the active game; without it the caller gets
                    // INVALID_RESPONSE and nothing is cleared.
                    final String activeGameId = JsonUtil.optStringOr(errorDetail, "active_game_id", null);
                    if (activeGameId == null) {
                        String jsonBody = StringUtil.bytesToString(responseBody);
                        ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_RESPONSE, "Illegal JSON response: " + jsonBody);
                        return;
                    }

                    // When keepPrevious is false, the active game's stored values are cleared
                    // before success is reported; if clearing fails the caller gets an error
                    // instead.
                    if (!keepPrevious && !SakashoSystem.clearPlayerValues(activeGameId)) {
                        ErrorSender.sendError(delegate, "Unable to delete previous user's data");
                        return;
                    }
                }

                replyWithIsCreated(responseBody, state);
            } else {
                delegate.onFailure(statusCode, errorCode, responseBody);
            }
        }

        @Override
        public int getStatus() {
            return delegate != null ? delegate.getStatus() : 0;
        }

        // Replies success with only the "SAKASHO_" fields of the body plus "is_created".
        private void replyWithIsCreated(byte[] body, int isCreated) {
            String jsonStr = StringUtil.bytesToString(body);
            try {
                // A body that is not a JSON object makes this throw, and the caller then gets
                // INVALID_RESPONSE.
                JSONObject updatedJson = new JSONObject(jsonStr);
                JSONArray fieldNames = updatedJson.names();
                for (int i = 0; i < fieldNames.length(); i++) {
                    String fieldName = fieldNames.getString(i);
                    if (!fieldName.startsWith("SAKASHO_")) {
                        updatedJson.remove(fieldName);
                    }
                }

                updatedJson.put("is_created", isCreated);

                // Success is reported as status 200 with no headers, whatever status the server
                // sent.
                delegate.onSuccess(200, new HttpHeader[]{}, StringUtil.stringToBytes(updatedJson.toString()));
            } catch (JSONException e) {
                ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_RESPONSE, "Can't create JSON: " + jsonStr);
            }
        }
    }

    /**
     * Handles the reply to player creation or login. It stores the token and device name for the
     * active game, refreshes the session, and passes on only the allowed keys of the session
     * reply.
     */
    static final class TokenCreateDelegate implements ResponseListener {
        /**
         * Only these keys of the session reply reach the caller.
         */
        private static final Set<String> allowedKeys = Collections.unmodifiableSet(
                new HashSet<String>(Arrays.asList("player_id", "player_account_status"))
        );
        private ResponseListener delegate;
        private String deviceName;

        public TokenCreateDelegate(ResponseListener delegate, String deviceName) {
            this.delegate = delegate;
            this.deviceName = deviceName;
        }

        @Override
        public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
            String jsonStr = StringUtil.bytesToString(responseBody);
            SakashoSystem.isDebugLogEnabled();
            try {
                JSONObject json = new JSONObject(jsonStr);

                // A missing player_token or active_game_id throws JSONException, which is answered
                // with INVALID_RESPONSE before anything is stored.
                final String playerToken = json.getString("player_token");
                final String activeGameId = json.getString("active_game_id");

                // Set before the writes below and before refreshSession, whose request reads the
                // active game id.
                SakashoSystem.setActiveGameId(activeGameId);

                // The game's old values are cleared first so that no earlier token is left next to
                // the new one.
                if (!SakashoSystem.clearPlayerValues(activeGameId)) {
                    ErrorSender.sendError(delegate, "Can't clear old player values");
                    return;
                }
                // If either write fails, both keys are removed so that a half-written pair is not
                // kept, and the caller gets an error.
                if (!SakashoSystem.putCurrentValue("SAKASHO_TOKEN_KEY", playerToken) ||
                        !SakashoSystem.putCurrentValue("sakasho_random_uuid", deviceName)) {
                    SakashoSystem.removeCurrentValue("SAKASHO_TOKEN_KEY");
                    SakashoSystem.removeCurrentValue("sakasho_random_uuid");
                    ErrorSender.sendError(delegate, "Can't store player token or device name: " + playerToken + ", " + deviceName);
                    return;
                }
            } catch (JSONException e) {
                ErrorSender.sendErrorCode(delegate, ErrorCode.INVALID_RESPONSE, "Can't parse response JSON: " + jsonStr);
                return;
            }

            // The caller hears back only after the session refresh, and a refresh failure is
            // forwarded unchanged.
            refreshSession(new ResponseListener() {

                @Override
                public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody) {
                    if (delegate == null) {
                        return;
                    }

                    final String json = StringUtil.bytesToString(responseBody);
                    JSONObject result;
                    try {
                        result = new JSONObject(json);
                        result = JsonUtil.filterKeys(result, allowedKeys, true);
                        byte[] newResponseBody = StringUtil.stringToBytes(result.toString());
                        delegate.onSuccess(statusCode, headers, newResponseBody);
                    } catch (JSONException e) {
                        ErrorSender.sendError(delegate, "Can't parse response json: " + json);
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
                    if (delegate != null) {
                        delegate.onFailure(statusCode, errorCode, responseBody);
                    }
                }

                @Override
                public int getStatus() {
                    return delegate != null ? delegate.getStatus() : 0;
                }
            });
        }

        @Override
        public void onFailure(int statusCode, String errorCode, byte[] responseBody) {
            // A failed token request skips storage and the session refresh.
            if (delegate != null) {
                delegate.onFailure(statusCode, errorCode, responseBody);
            }
        }

        @Override
        public int getStatus() {
            return delegate != null ? delegate.getStatus() : 0;
        }
    }
}
