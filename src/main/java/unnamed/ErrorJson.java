/*
 * Builds and reads the JSON bodies used for error responses. The build path runs buildErrorJson to
 * buildErrorResponse to buildErrorResponseWithDetail to mergeErrorJson. Along that path a message
 * is wrapped as a message field inside error_detail, and an optional raw response body is parsed
 * and its fields copied first. error_code and error_detail are then written on top.
 * resolveErrorCode, toErrorCode and extractErrorDetail pull values back out of a response body.
 * Where they parse, a parse failure is only logged and a fallback value is used.
 */
package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * エラーレスポンスJSONに関するユーティリティ。
 *
 */
public class ErrorJson {
    private static final String TAG = ErrorJson.class.getSimpleName();

    private ErrorJson() {
    }

    /**
     * エラーレスポンスのJSONを組み立てる
     *
     * @param errorCode 返却したいErrorJsonのError Code, この値がErrorJsonのerror_codeに記述される
     * @param errorMessage error_detailに保持するメッセージがあるのならば、それ
     * @return errorCodeとerrorMessageで設定されたerror_code と message のエレメントを持っているJSON
     */
    public static String buildErrorJson(String errorCode, String errorMessage) {
        // Uses GENERAL_ERROR's status code and passes no response body. The result therefore holds
        // only error_code (when non-null) and, when errorMessage is non-null,
        // error_detail.message.
        return buildErrorResponse(ErrorCode.GENERAL_ERROR.getStatusCode(), errorCode, errorMessage, null);
    }

    /**
     * エラーのレスポンスのJSONを組み立てる。
     *
     * @param statusCode このエラーのHTTPステータスコード
     * @param errorCode error_codeを表す
     * @param errorMessage error_detailに保持するメッセージがあるのならば、それ
     * @param responseBytes エラーレスポンスのJSONデータ。nullでもよい
     * @return errorCodeとerrorMessageで設定されたerror_code と message のエレメントを持っているJSON
     */
    public static String buildErrorResponse(int statusCode, String errorCode, String errorMessage,
                                            byte[] responseBytes) {
        JSONObject json = null;
        // A null message leaves json null, so mergeErrorJson omits error_detail entirely rather
        // than writing an empty object.
        if (errorMessage != null) {
            json = new JSONObject();
            try {
                json.put("message", errorMessage);
            }
            catch (JSONException e) {
                SakashoSystem.debugLog(new StringBuilder("Can't happen! Can't construct JSON: key=message, value=").append(errorMessage));
                // nop
            }
        }
        return buildErrorResponseWithDetail(statusCode, errorCode, json, responseBytes);
    }

    /**
     * エラーレスポンスのJSONを組み立てる
     *
     * @param statusCode このエラーのHTTPステータスコード(使用されない)
     * @param errorCode error_codeを表す
     * @param errorDetailJson error_detailに保持するJSON
     * @param responseBytes エラーレスポンスのJSONデータ
     * @return 組み立てたJSON文字列
     */
    private static String buildErrorResponseWithDetail(int statusCode, String errorCode, JSONObject errorDetailJson,
                                                       byte[] responseBytes) {
        JSONObject responseJson = null;
        // A null or empty body skips parsing. An unparsable body is logged and treated as absent,
        // so the error is still built from errorCode and the detail alone.
        if (responseBytes != null && responseBytes.length > 0) {
            String responseJsonStr = StringUtil.bytesToString(responseBytes);
            try {
                responseJson = new JSONObject(responseJsonStr);
            }
            catch (JSONException e) {
                SakashoSystem.debugLog(new StringBuilder("Can't parse response json: ").append(responseJsonStr));
            }
        }
        return mergeErrorJson(errorCode, errorDetailJson, responseJson);
    }

    /**
     * build json from http response in error case.
     * @return json text
     */
    public static String mergeErrorJson(String errorCode, JSONObject errorDetailJson, JSONObject responseJson) {
        JSONObject json = new JSONObject();
        try {
            // Server fields are copied first, so the error_code and error_detail written
            // afterwards overwrite any keys of the same name. Example: a body holding a=1 and
            // error_code=x, merged with errorCode y, yields a=1 and error_code=y.
            if (responseJson != null) {
                Iterator<String> keyIter = responseJson.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    Object value= responseJson.opt(key);
                    if (value != null) {
                        json.put(key, value);
                    }
                }
            }
            if (errorCode != null) {
                json.put("error_code", errorCode);
            }
            if (errorDetailJson != null) {
                json.put("error_detail", errorDetailJson);
            }
        }
        catch (JSONException e) {
            // ここに到達するのは開発ミスなので非検査例外をthrowします
            throw new RuntimeException("Can't happen!", e);
        }
        return json.toString();
    }

    /**
     * error_codeの値を求める。
     *
     * @param errorCode 明示的にerror_codeを指定したい場合はその値を指定する。
     * @param bytes エラーのレスポンス
     * @return エラーコード
     */
    public static String resolveErrorCode(String errorCode, byte[] bytes) {
        // An explicit errorCode is returned unchanged. Otherwise the body's error_code is tried.
        // GENERAL_ERROR's code is the fallback when the body is null, empty or unparsable, or its
        // error_code is missing or JSON null.
        if (errorCode == null) {
            if (bytes != null && bytes.length > 0) {
                String bytesJson = StringUtil.bytesToString(bytes);
                try {
                    JSONObject json = new JSONObject(bytesJson);
                    // error_code がないときは null
                    errorCode = JsonUtil.optStringOr(json, "error_code", null);
                }
                catch (JSONException e) {
                    SakashoSystem.debugLog(new StringBuilder("Can't parse response json: ").append(bytesJson));
                }
            }
            if (errorCode == null) {
                errorCode = ErrorCode.GENERAL_ERROR.getErrorCode();
            }
        }
        return errorCode;
    }

    /**
     * json形式でのエラーレスポンスからErrorCodeを作成する。
     *
     * @param errorJson json形式で渡されたerror_code
     * @return 対応するエラーコード。対応するものがなければnull
     */
    public static ErrorCode toErrorCode(String errorJson) {
        ErrorCode errorCode = null;
        // Both server invalid-argument and invalid-parameter codes map to INVALID_ARGUMENT. Any
        // string not listed here, including null, yields null.
        if (ErrorCode.SERVER_INVALID_ARGUMENT.getErrorCode().equals(errorJson)
                || ErrorCode.SERVER_INVALID_PARAMETER.getErrorCode().equals(errorJson)) {
            errorCode = ErrorCode.INVALID_ARGUMENT;
        }
        else if (ErrorCode.SERVER_RALNEVAN_ERROR.getErrorCode().equals(errorJson)) {
            errorCode = ErrorCode.RALNEVAN_ERROR;
        }
        else if (ErrorCode.SERVER_REQUEST_FAILED.getErrorCode().equals(errorJson)) {
            errorCode = ErrorCode.REQUEST_FAILED;
        }
        else if (ErrorCode.SERVER_OPERATION_FAILED.getErrorCode().equals(errorJson)) {
            errorCode = ErrorCode.OPERATION_FAILED;
        }
        return errorCode;
    }

    /**
     * エラーレスポンスのbodyからerror_detailオブジェクトを抽出する。
     *
     * @param bytes エラーレスポンスのbody
     * @return error_detailオブジェクト。取得できない場合は空のJSONObject
     */
    public static JSONObject extractErrorDetail(byte[] bytes) {
        JSONObject json = null;
        if (bytes != null && bytes.length > 0) {
            String bodyStr = StringUtil.bytesToString(bytes);
            try {
                JSONObject parsedBody = new JSONObject(bodyStr);
                // optJSONObject returns null when error_detail is absent or is not an object, and
                // that null falls through to the empty-object default below.
                json = parsedBody.optJSONObject("error_detail");
            }
            catch (JSONException e) {
                SakashoSystem.debugLog(new StringBuilder("Can't parse response json: ").append(bodyStr));
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }
}
