/*
 * Checked exception that keeps the lower-level cause, as getApiClient does for missing
 * credentials.
 */
package com.ralnevan.android.ad.exception;

/**
 * The ad SDK cannot do what was asked, e.g. it is not configured.
 */
public class AdException extends Exception {
    private static final long serialVersionUID = 1L;

    public AdException(String message, Throwable cause) {
        super(message, cause);
    }
}
