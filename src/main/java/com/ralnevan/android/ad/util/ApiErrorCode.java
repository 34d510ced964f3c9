/*
 * Maps names to numeric codes, mostly HTTP statuses, plus 0 for unknown and -1 for no network.
 * ApiError uses the name as the message.
 */
package com.ralnevan.android.ad.util;

/**
 * Error codes of the ad server's API, as HTTP-like numbers. UNKNOWN comes first: AdError takes the
 * first constant for a code it does not know.
 */
public enum ApiErrorCode {
    UNKNOWN(0),
    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    PERMISSION_DENIED(403),
    MISSING_DATA(404),
    COMMON_APIMETHOD_NOT_SUPPORTED(405),
    INVALID_DATA(422),
    COMMON_APIINVALID_SESSION(440),
    COMMON_APIMETHOD_MISSING_ARGUMENT(441),
    COMMON_APIMETHOD_INVALID_ARGUMENT(442),
    SERVER_ERROR(500),
    COMMON_APIMETHOD_NOT_IMPLEMENTED(501),
    SERVER_UNEXPECTED_RESPONSE(502),
    SERVER_DOWN(503),
    /**
     * -1 marks that no reply came at all, outside the HTTP status range.
     */
    NETWORK_UNAVAILABLE(-1);

    private final int code;

    ApiErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
