package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception: the services are not on the device.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    /**
     * Carries no errorCode field, unlike the real exception.
     */
    private static final long serialVersionUID = 1L;
}
