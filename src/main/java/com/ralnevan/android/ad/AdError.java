package com.ralnevan.android.ad;

import com.ralnevan.android.ad.base.ApiError;
import com.ralnevan.android.ad.util.ApiErrorCode;

/**
 * AdError encapsulates all the errors related to Ralnevan Ad Platform, App must check what happened
 * by getting it.
 * 
 * ErrorType can let caller know what happened, and description is a more specific description.
 * Besides, the error code is the corresponding server error code.
 * 
 */
public class AdError {
    /**
     * Ralnevan-specific error types, mapped from server error codes.
     */
    public static enum ErrorType {
        /** Unexpected error occurred */
        INTERNAL_ERROR,
        /** Request parameters are invalid and cannot be processed */
        INVALID_REQUEST,
        /** A network error occurred */
        NETWORK_ERROR,
        /** No ad creative available in response to the request */
        NO_FILL,
        /** Server internal error or unexpected error */
        SERVER_ERROR;
    };

    private ErrorType errorType;
    private int code;
    private String description;

    /**
     * Default constructor
     * 
     * @param errorType
     *            Predefined error type
     */
    public AdError(ErrorType errorType) {
        this(errorType, 0, "");
    }

    /**
     * Constructor
     * 
     * @param errorType
     *            Predefined error type
     * @param chainedException
     *            The original exception who cause the failure
     * 
     */
    public AdError(ErrorType errorType, Throwable chainedException) {
        // chainedException must be non-null. Its message is then replaced by the type's fixed
        // description, so the exception text is not kept.
        this(errorType, 0, chainedException.getMessage());
    }

    /**
     * Constructor. The error type is derived from the api error; the given type is ignored.
     * 
     * @param errorType
     *            Predefined error type
     * @param apiError
     *            Ralnevan api error
     */
    public AdError(ErrorType errorType, ApiError apiError) {
        this(AdError.toErrorType(apiError.getCode()), apiError.getCode(),
                apiError.getMessage());
    }

    /**
     * Constructor
     * 
     * @param apiError
     *            Ralnevan api error
     */
    public AdError(ApiError apiError) {
        this(AdError.toErrorType(apiError.getCode()), apiError.getCode(),
                apiError.getMessage());
    }

    /**
     * Only the listed codes are mapped. Any other code becomes INTERNAL_ERROR.
     */
    private static ErrorType toErrorType(ApiErrorCode errorCode) {
        switch (errorCode) {
        case BAD_REQUEST:
        case UNAUTHORIZED:
        case PERMISSION_DENIED:
        case MISSING_DATA:
        case INVALID_DATA:
        case COMMON_APIINVALID_SESSION:
        case COMMON_APIMETHOD_MISSING_ARGUMENT:
        case COMMON_APIMETHOD_INVALID_ARGUMENT:
        case COMMON_APIMETHOD_NOT_IMPLEMENTED:
        case COMMON_APIMETHOD_NOT_SUPPORTED:
            return ErrorType.INVALID_REQUEST;

        case SERVER_DOWN:
        case SERVER_ERROR:
        case SERVER_UNEXPECTED_RESPONSE:
            return ErrorType.SERVER_ERROR;

        case NETWORK_UNAVAILABLE:
            return ErrorType.NETWORK_ERROR;

        default:
            return ErrorType.INTERNAL_ERROR;

        }
    }

    private static ApiErrorCode toApiErrorCode(int code) {
        for (ApiErrorCode errorCode : ApiErrorCode.values()) {
            if (errorCode.getCode() == code) {
                return errorCode;
            }
        }
        // An unknown numeric code falls back to the first declared ApiErrorCode constant, so the
        // type it maps to depends on which constant is declared first.
        return ApiErrorCode.values()[0];
    }

    private static ErrorType toErrorType(int code) {
        return toErrorType(toApiErrorCode(code));
    }

    /**
     * Constructor. The description is set from the error type.
     * 
     * @param errorType
     *            Predefined error type
     * @param code
     *            The original ralnevan error code
     * @param message
     *            The original ralnevan error message
     * 
     */
    public AdError(ErrorType errorType, int code, String message) {
        this.errorType = errorType;
        // Stored as given. It is 0 for errors not built from an ApiError.
        this.code = code;
        if (message == null) {
            message = "";
        }
        // Every declared type overwrites message, so description is always the fixed text for the
        // type and the caller's message is dropped. The null check only affects the default
        // branch.
        switch (errorType) {
        case INTERNAL_ERROR:
            message = "Unexpected internal error.";
            break;
        case INVALID_REQUEST:
            message = "The request is not acceptable.";
            break;
        case NETWORK_ERROR:
            message = "A network error occurred.";
            break;
        case NO_FILL:
            message = "No ad was returned due to lack of ad inventory.";
            break;
        case SERVER_ERROR:
            message = "Server returned error for the request.";
            break;
        default:
            break;
        }
        this.description = message;
    }

    /**
     * Get the error type related to an error
     * 
     * @return ErrorType of the error
     */
    public ErrorType getErrorType() {
        return this.errorType;
    }

    /**
     * Get the error code related to an error when failed to access server.
     * 
     * @return Code of the error
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Get the error description string
     * 
     * @return Description of the error
     */
    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return "Type=" + errorType.name() + ",Code=" + code + ",Description=" + description;
    }
}
