/*
 * Callback contract: success with status, headers and body; failure with a message; and a status
 * query.
 */
package unnamed;

/**
 * サーバーからのレスポンスを処理する
 */
public interface ResponseListener {

    /**
     * @param headers ヘッダーの配列
     */
    void onSuccess(int status, HttpHeader[] headers, byte[] body);

    void onFailure(int status, String message, byte[] body);

    int getStatus();
}
