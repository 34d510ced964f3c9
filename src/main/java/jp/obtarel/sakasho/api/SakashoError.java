/*
 * Immutable error record: the three values are set once by the constructor and only read
 * afterwards.
 */
package jp.obtarel.sakasho.api;

/**
 * APIのエラー情報: HTTPステータス、error_code、エラーレスポンスのJSONテキスト。
 */
public class SakashoError {
    private final int statusCode;
    /**
     * The server's error code as a string, kept apart from the numeric HTTP status.
     */
    private final String errorCode;
    private final String body;

    public SakashoError(int statusCode, String errorCode, String body) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getBody() {
        return body;
    }
}
