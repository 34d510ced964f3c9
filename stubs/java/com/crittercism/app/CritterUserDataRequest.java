package com.crittercism.app;

/**
 * Stand-in for the crash reporter's user-data request: no crash is ever reported, so the answer
 * is always that the last run did not crash.
 */
public class CritterUserDataRequest {
    private final CritterCallback callback;

    public CritterUserDataRequest(CritterCallback callback) {
        this.callback = callback;
    }

    public CritterUserDataRequest requestDidCrashOnLastLoad() {
        return this;
    }

    public void makeRequest() {
        // Always answers that the last run did not crash, unlike Crittercism, which reports
        // whether it did.
        callback.onCritterDataReceived(new CritterUserData(false));
    }
}
