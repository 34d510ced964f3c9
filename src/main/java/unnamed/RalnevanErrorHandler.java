package unnamed;

import com.ralnevan.android.Error;

/**
 * Mobageから返ったエラーを処理するクラス。
 *
 */
public final class RalnevanErrorHandler {
    /**
     * Mobageから返ったエラーをエラーコードに変換し、ResponseListenerに送る。
     *
     * @param responseListener WebAPIのレスポンスを受け取るためのリスナ
     * @param ralnevanError Mobageから返ったエラー
     */
    public static void sendRalnevanError(ResponseListener responseListener, Error ralnevanError) {
        ErrorCode defaultErrorCode = ErrorCode.RALNEVAN_ERROR;
        ErrorCode errorCode = defaultErrorCode;
        if (ralnevanError != null ) {
            // Only codes 500 and 10002 become RALNEVAN_SERVER_ERROR; every other code stays
            // RALNEVAN_ERROR.
            if(ralnevanError.getCode() == 500 || ralnevanError.getCode() == 10002)
            {
                errorCode = ErrorCode.RALNEVAN_SERVER_ERROR;
            }
        }
        sendRalnevanErrorWithCode(responseListener, errorCode, ralnevanError);
    }

    /**
     * Mobageから返ったエラーを指定したエラーコードでResponseListenerに送る。
     * @param responseListener WebAPIのレスポンスを受け取るためのリスナ
     * @param errorCode エラーコード
     * @param ralnevanError Mobageから返ったエラー
     */
    public static void sendRalnevanErrorWithCode(ResponseListener responseListener, ErrorCode errorCode, Error ralnevanError) {
        // The message reads like "(500) description"; without an error there is none.
        ErrorSender.sendErrorCode(responseListener, errorCode, ralnevanError == null ? null
                : "(" + ralnevanError.getCode() + ") " + ralnevanError.getDescription());
    }
}
