/*
 * Builds web page URLs that carry a temporary token and device details, and fetches the tokens
 * themselves. initDeviceQuery stores the device parameters in the static deviceQuery, which every
 * later token URL appends, so it must run first. Each public fetch or create method checks its
 * input, builds a path and hands it to requestUrlWithToken. That method gets a token through
 * requestTemporaryToken and adds a url_with_token field to the token JSON before passing it to the
 * caller. In three-legged mode, one specific token failure is retried once against the game token
 * endpoint.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SakashoInfoClient {
    private static final String TAG = SakashoInfoClient.class.getSimpleName();

    /**
     * Holds the query suffix built by initDeviceQuery. It starts with & so that it can follow the
     * token parameter directly.
     */
    private static String deviceQuery;

    private SakashoInfoClient() { }

    public static boolean initDeviceQuery(Activity activity) {
        String appVersionParam = "&_app_version=";
        String osParam = "&_os=";
        String osVersionParam = "&_os_version=";
        String modelNameParam = "&_model_name=";
        String osName = "android";

        String appVersion = SakashoSystem.getAppVersionName(activity);
        String osVersion = Build.VERSION.RELEASE;
        String modelName = Build.MODEL;

        // The app version, OS version and model go through EncodingUtil.urlEncode, while the OS
        // name is the fixed text android. The suffix takes the form
        // &_app_version=…&_os=android&_os_version=…&_model_name=….
        deviceQuery = appVersionParam + EncodingUtil.urlEncode(appVersion) +
            osParam + osName +
            osVersionParam + EncodingUtil.urlEncode(osVersion) +
            modelNameParam + EncodingUtil.urlEncode(modelName);

        // Returns true on every path as written.
        return true;
    }

    /**
     * 一時トークンを取得します。
     * @param responseDelegate レスポンスを受け取るリスナ
     */
    public static void fetchTemporaryToken(ResponseListener responseDelegate) {
        // Uses the plain request, with no game-token retry.
        requestTemporaryToken(false, responseDelegate);
    }

    private static void requestTemporaryToken(final boolean threeLegged, final ResponseListener listener) {
        // When SakashoSystem.dependsOnRalnevan() is true, the listener gets RALNEVAN_NOT_SUPPORTED and
        // no request is sent.
        if (SakashoSystem.dependsOnRalnevan()) {
            ErrorSender.sendErrorCode(listener, ErrorCode.RALNEVAN_UNSUPPORTED, null);
            return;
        }


        // threeLegged only decides whether a failure may be retried. Both branches first call the
        // same temporary token path.
        if (!threeLegged) {
            // SSS_Server から一時トークンを受け取る
            new SakashoRequest()
                .setApiPath("/v1/sss_token/temporary_token")
                .setHttpMethod(1)
                .send(new CookedResponseDelegate(listener));
        } else {
            // 一時トークンの取得に失敗した場合、game_temporary_token で自動リトライをする
            new SakashoRequest()
                .setApiPath("/v1/sss_token/temporary_token")
                .setHttpMethod(1)
                .send(new CookedResponseDelegate(new ResponseListener() {
                    @Override
                    public int getStatus() {
                        // A null caller listener is tolerated here: the status reads as 0 and
                        // results are dropped.
                        if (listener != null) {
                            return listener.getStatus();
                        }
                        return 0;
                    }

                    @Override
                    public void onSuccess(int status, HttpHeader[] headers, byte[] responseBody) {
                        if (listener != null) {
                            listener.onSuccess(status, headers, responseBody);
                        }
                    }

                    @Override
                    public void onFailure(int status, String headers, byte[] responseBody) {
                        String eCode = ErrorJson.resolveErrorCode(headers, responseBody);
                        JSONObject cause = ErrorJson.extractErrorDetail(responseBody);
                        String message = JsonUtil.optStringOr(cause, "message", null);

                        SakashoSystem.debugLog(new StringBuilder("3-legged token failed: eCode:").append(eCode).append(", cause:").append(message));

                        // The retry happens only when the resolved error code is TOKEN_ERROR and
                        // the detail message equals the GAME_TOKEN_REQUIRED code. The retry
                        // reports straight to the caller's listener, so there is at most one
                        // retry.
                        if (eCode.equals(ErrorCode.TOKEN_ERROR.getErrorCode()) && ErrorCode.GAME_TOKEN_REQUIRED.getErrorCode().equals(message)) {
                            // リトライ呼び出し
                            new SakashoRequest()
                                .setApiPath("/v1/sss_token/game_temporary_token")
                                .setHttpMethod(1)
                                .sendRaw(new CookedResponseDelegate(listener));
                            // Returning here keeps the original failure from also reaching the
                            // caller.
                            return;
                        }

                        // Any other failure is forwarded exactly as received.
                        if (listener != null) {
                            listener.onFailure(status, headers, responseBody);
                        }
                    }
                }));
        }
    }

    private static void requestUrlWithToken(final String url, final boolean gameToken, final ResponseListener responseDelegate) {
        // gameToken doubles as the threeLegged flag, so only URLs built with gameToken true get
        // the retry on the game token endpoint.
        requestTemporaryToken(gameToken, new ResponseListener() {
            @Override
            public int getStatus() {
                if (responseDelegate != null) {
                    return responseDelegate.getStatus();
                }
                return 0;
            }

            @Override
            public void onSuccess(int status, HttpHeader[] headers, byte[] responseBody) {
                String response = StringUtil.bytesToString(responseBody);
                try {
                    // The token response must be a JSON object. Anything else lands in the
                    // JSONException branch, and the caller gets INVALID_JSON.
                    JSONObject oldJson = new JSONObject(response);

                    String key = "sss_temporary_token";
                    // A successful retry also reports to this listener. The game_temporary_token
                    // key is used only when gameToken is set and the response has no
                    // sss_temporary_token.
                    if (gameToken && ! oldJson.has("sss_temporary_token")) {
                        key = "game_temporary_token";
                    }

                    char appendOp;
                    // Example: for /violation_reports?offender_player_id=42 the token is joined
                    // with &, while for /information it opens the query with ?.
                    if (url.indexOf('?') != -1) {
                        appendOp = '&';
                    } else {
                        appendOp = '?';
                    }
                    // The result is the prefix from SakashoSystem.getWebBaseUrl(), then the path, then the
                    // token parameter, then deviceQuery.
                    String urlWithToken = SakashoSystem.getWebBaseUrl() + url + appendOp + key + "=" +
                            EncodingUtil.urlEncode(JsonUtil.getStringOrNull(oldJson, key)) + deviceQuery;
                    // The field is added to the server's own JSON, so the caller still sees the
                    // token fields next to url_with_token.
                    oldJson.put("url_with_token", urlWithToken);

                    if (responseDelegate != null) {
                        responseDelegate.onSuccess(status, headers, StringUtil.stringToBytes(oldJson.toString()));
                    }

                } catch (JSONException e) {
                    SakashoSystem.debugLog(new StringBuilder("Invalid JSON: ").append(response));
                    ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_JSON, null);
                }
            }

            @Override
            public void onFailure(int status, String headers, byte[] responseBody) {
                // Token request failures, including a failed retry, are forwarded unchanged.
                if (responseDelegate != null) {
                    responseDelegate.onFailure(status, headers, responseBody);
                }
            }
        });
    }

    /**
     * This and the other no-argument methods differ only in the path they pass. All of them use
     * the plain token without the game-token retry.
     */
    public static void fetchInformation(ResponseListener responseDelegate) {
        requestUrlWithToken("/information", false, responseDelegate);
    }

    public static void fetchCustomizedInformation(ResponseListener responseDelegate) {
        requestUrlWithToken("/customized_information", false, responseDelegate);
    }

    public static void fetchInquiries(ResponseListener responseDelegate) {
        requestUrlWithToken("/inquiries", false, responseDelegate);
    }

    public static void createOpinion(ResponseListener responseDelegate) {
        requestUrlWithToken("/opinions/new", false, responseDelegate);
    }

    public static void fetchCampaigns(ResponseListener responseDelegate) {
        requestUrlWithToken("/campaigns", false, responseDelegate);
    }

    public static void createInviteCode(ResponseListener responseDelegate) {
        requestUrlWithToken("/invite_codes/new", false, responseDelegate);
    }

    public static void fetchInviteCodes(ResponseListener responseDelegate) {
        requestUrlWithToken("/invite_codes", false, responseDelegate);
    }

    public static void fetchTemplate(String templateName, ResponseListener responseDelegate) {
        try {
            Validator.checkString(templateName);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/templates/").append(EncodingUtil.urlEncode(templateName));
        // Templates are the only path passed with gameToken true, which turns on the game token
        // retry and the key fallback.
        requestUrlWithToken(sb.toString(), true, responseDelegate);
    }

    public static void fetchOriginalTemplate(String templateName, ResponseListener responseDelegate) {
        try {
            Validator.checkString(templateName);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/original_templates/").append(EncodingUtil.urlEncode(templateName));
        // Unlike fetchTemplate, original templates use the plain token, with no retry.
        requestUrlWithToken(sb.toString(), false, responseDelegate);
    }

    public static void reportViolation(int offenderPlayerId, String offenderName,
            String extra, ResponseListener responseDelegate) {
        // Player ids of zero or below are rejected before any token request.
        if (offenderPlayerId <= 0) {
            ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/violation_reports").append("?");
        sb.append("offender_player_id=").append(offenderPlayerId);

        // The name and extra are optional and are skipped when null or empty. For example, id 42
        // with only extra set gives
        // /violation_reports?offender_player_id=42&violation_content_extra= followed by the
        // encoded extra.
        if (offenderName != null && offenderName.length() > 0) {
            sb.append("&offender_player_name=").append(EncodingUtil.urlEncode(offenderName));
        }
        if (extra != null && extra.length() > 0) {
            sb.append("&violation_content_extra=").append(EncodingUtil.urlEncode(extra));
        }

        // Because this path already has a query, requestUrlWithToken joins the token with & rather
        // than ?.
        requestUrlWithToken(sb.toString(), false, responseDelegate);
    }

    public static void fetchVirtualCurrencyBalances(int[] virtualCurrencyIds,
            ResponseListener responseDelegate) {
        try {
            // If Validator.checkIntArray rejects the ids, INVALID_ARGUMENT is sent and no token is
            // requested.
            Validator.checkIntArray(virtualCurrencyIds);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/payment/virtual_currencies").append("/");
        // StringUtil.joinInts joins the ids with commas into a single segment between
        // /payment/virtual_currencies/ and /balances.
        sb.append(StringUtil.joinInts(virtualCurrencyIds, ","));
        sb.append("/balances");
        requestUrlWithToken(sb.toString(), false, responseDelegate);
    }

    public static void fetchPlayerSavedData(ResponseListener responseDelegate) {
        requestUrlWithToken("/player_saved_data", false, responseDelegate);
    }

    public static void editPlayerSavedData(String playerSavedDataId,
            ResponseListener responseDelegate) {
        try {
            Validator.checkString(playerSavedDataId);
        } catch (IllegalArgumentException e) {
            ErrorSender.sendErrorCode(responseDelegate, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("/player_saved_data").append("/");
        // Once checkString passes, the id becomes the segment between /player_saved_data/ and
        // /edit.
        sb.append(playerSavedDataId).append("/edit");
        requestUrlWithToken(sb.toString(), false, responseDelegate);
    }

    public static void fetchBbsGuildThreads(ResponseListener responseDelegate) {
        requestUrlWithToken("/bbs_guild_threads", false, responseDelegate);
    }
}
