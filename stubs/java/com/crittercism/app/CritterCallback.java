package com.crittercism.app;

/**
 * Stand-in for the crash reporter's callback for user-data requests.
 */
public interface CritterCallback {
    void onCritterDataReceived(CritterUserData userData);
}
