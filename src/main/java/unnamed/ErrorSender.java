package unnamed;

import org.json.JSONObject;

/**
 * エラーレスポンスをResponseListenerに送るクラス。
 *
 */
public final class ErrorSender {
    /**
     * エラーをResponseListenerに送る。
     *
     * @param responseListener WebAPIのレスポンスを受け取るためのリスナ
     * @param message ユーザーに表示するエラーメッセージ
     */
    public static void sendError(ResponseListener responseListener, String message) {
        // This always uses GENERAL_ERROR, and the message ends up under error_detail, e.g.
        // {"error_code":…,"error_detail":{"message":"Can't make JSON."}}.
        sendErrorCode(responseListener, ErrorCode.GENERAL_ERROR, message);
    }

    /**
     * エラーをResponseListenerに送る。
     *
     * @param responseListener WebAPIのレスポンスを受け取るためのリスナ
     * @param errorCode エラーコード
     * @param message ユーザーに表示するエラーメッセージ
     */
    public static void sendErrorCode(ResponseListener responseListener, ErrorCode errorCode, String message) {
        // A null listener drops the error silently. The status passed to onFailure comes from
        // errorCode, not from the JSON body.
        if (responseListener != null) {
            responseListener.onFailure(errorCode.getStatusCode(), null,
                    StringUtil.stringToBytes(ErrorJson.buildErrorJson(errorCode.getErrorCode(), message)));
        }
    }

    /**
     * エラーレスポンスをResponseListenerに送る。
     * @param responseListener WebAPIのレスポンスを受け取るためのリスナ
     * @param errorCode エラーコード
     * @param errorDetailJson エラー詳細
     * @param responseJson レスポンスのエラー内容
     */
    public static void sendErrorWithDetail(
            ResponseListener responseListener, ErrorCode errorCode, JSONObject errorDetailJson, JSONObject responseJson)
    {
        if (responseListener != null) {

            int httpStatusCode = errorCode.getStatusCode();
            errorCode.getStatusCode();

            // The body is the response fields with error_code and error_detail laid on top.
            responseListener.onFailure(httpStatusCode, null,
                    StringUtil.stringToBytes(ErrorJson.mergeErrorJson(errorCode.getErrorCode(), errorDetailJson, responseJson)));
        }
    }
}
