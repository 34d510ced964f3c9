/*
 * Immutable pair of a code and a message for API failures.
 */
package com.ralnevan.android.ad.base;

import com.ralnevan.android.ad.util.ApiErrorCode;

/**
 * An error from the ad server's API, or from reaching it: a code and a message.
 */
public class ApiError {
    private final int code;
    private final String message;

    public ApiError(ApiErrorCode errorCode) {
        // Uses the constant's name as the message; for example, SERVER_DOWN gives code 503 and
        // message "SERVER_DOWN".
        this(errorCode.getCode(), errorCode.name());
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
