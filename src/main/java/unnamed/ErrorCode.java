/*
 * Pairs each SDK error case with a fixed status and error_code text that callers read back. The
 * statuses are HTTP-style except IGNORED. Several cases share their text, so the text alone does
 * not always identify one constant.
 */
package unnamed;

/**
 * The SDK's error cases: each has the HTTP-like status that a listener's onFailure receives and the
 * error_code text of the error body. A SERVER_ case carries the text that the game server writes
 * in its own error bodies; ErrorJson.toErrorCode maps those onto the SDK's cases.
 */
public enum ErrorCode {
    ABORTED_TRANSACTION(409, "aborted_transaction"),
    BAD_REQUEST(400, "bad_request"),
    BILLING_SETUP_FAILED(500, "billing_setup_failed"),
    BUSY(409, "busy"),
    CURRENCY_NOT_SUPPORTED(400, "currency_not_supported"),
    GAME_TOKEN_REQUIRED(401, "game_token_required"),
    GENERAL_ERROR(500, "general_error"),
    /**
     * The only case with a negative status, so code that treats the status as HTTP must allow for
     * -1.
     */
    IGNORED(-1, "ignored"),
    INTERNAL_ERROR(500, "internal_error"),
    INVALID_ARGUMENT(400, "invalid_argument"),
    INVALID_DEVICE_TOKEN(400, "invalid_device_token"),
    INVALID_EVENT_ID(400, "invalid_event_id"),
    INVALID_JSON(400, "invalid_json"),
    INVALID_LOG_JSON(400, "invalid_log_json"),
    INVALID_MESSAGE_JSON(400, "invalid_message_json"),
    INVALID_PARAMETER(400, "invalid_parameter"),
    INVALID_RECEIPT(400, "invalid_receipt"),
    /**
     * OAuthLinkage.link reports this case when the server's body lacks a readable authorize_url.
     */
    INVALID_RESPONSE(502, "invalid_response"),
    INVALID_SAVED_DATA_JSON(400, "invalid_saved_data_json"),
    JSON_ERROR(500, "json_error"),
    LOGIN_CANCELED(401, "login_canceled"),
    LOGIN_FAILED(401, "login_failed"),
    LOGIN_TIMEOUT(401, "login_timeout"),
    LOGOUT_CANCELED(400, "logout_canceled"),
    LOG_TOO_LARGE(400, "log_too_large"),
    NETWORK_ERROR(503, "network_error"),
    NG_WORD_FOUND(400, "ng_word_found"),
    NOT_SUPPORTED(501, "not_supported"),
    NO_PRODUCT_ID(400, "no_product_id"),
    NO_SESSION(401, "no_session"),
    OPERATION_FAILED(500, "operation_failed"),
    PARSE_ERROR(500, "parse_error"),
    PLATFORM_NOT_SUPPORTED(501, "platform_not_supported"),
    PLAYER_EXISTS(409, "player_exists"),
    PLAYER_MISMATCH(401, "player_mismatch"),
    PLAYER_NOT_FOUND(404, "player_not_found"),
    PLAYER_STATUS_ERROR(400, "player_status_error"),
    PLAY_SERVICES_UNAVAILABLE(503, "play_services_unavailable"),
    PURCHASE_CANCELLED(400, "purchase_cancelled"),
    RALNEVAN_ERROR(500, "ralnevan_error"),
    RALNEVAN_SERVER_ERROR(502, "ralnevan_server_error"),
    RALNEVAN_UNSUPPORTED(501, "ralnevan_unsupported"),
    RECOVERY_FAILED(500, "recovery_failed"),
    REQUEST_FAILED(500, "request_failed"),
    SAVE_FAILED(500, "save_failed"),
    SERVER_ERROR(500, "server_error"),
    /**
     * E.g. SERVER_INVALID_ARGUMENT and INVALID_ARGUMENT both give invalid_argument with status
     * 400, so a lookup by text cannot tell them apart; the same holds for the other SERVER_ pairs.
     */
    SERVER_INVALID_ARGUMENT(400, "invalid_argument"),
    SERVER_INVALID_PARAMETER(400, "invalid_parameter"),
    SERVER_OPERATION_FAILED(500, "operation_failed"),
    SERVER_RALNEVAN_ERROR(500, "ralnevan_error"),
    SERVER_REQUEST_FAILED(500, "request_failed"),
    TIMEOUT(408, "timeout"),
    TOKEN_ERROR(401, "token_error"),
    TOO_MANY_LOGS(400, "too_many_logs"),
    TOO_MANY_RECIPIENTS(400, "too_many_recipients"),
    UNAUTHORIZED(401, "unauthorized"),
    UNEXPECTED_ERROR(500, "unexpected_error"),
    UNEXPECTED_STATUS(500, "unexpected_status"),
    UNKNOWN_LOG_LABEL(400, "unknown_log_label"),
    VALIDATOR_ERROR(500, "validator_error");

    private final int statusCode;
    private final String errorCode;

    /**
     * Enum constructors are implicitly private, so each constant's pair is fixed here.
     */
    ErrorCode(int statusCode, String errorCode) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The text that stands for this case where it is reported by itself, as an error_code.
     */
    public String getMessage() {
        // Returns the same field as getErrorCode, so the two always agree.
        return errorCode;
    }
}
