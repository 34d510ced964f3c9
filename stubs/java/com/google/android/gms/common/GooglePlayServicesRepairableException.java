package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: the services need an update the user can make.
 */
public final class GooglePlayServicesRepairableException extends Exception {
    /**
     * Carries no status code or intent, unlike the real exception.
     */
    private static final long serialVersionUID = 1L;
}
