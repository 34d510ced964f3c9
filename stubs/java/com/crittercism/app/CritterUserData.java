package com.crittercism.app;

/**
 * Stand-in for the crash reporter's answer about the last run.
 */
public class CritterUserData {
    private final boolean crashedOnLastLoad;

    CritterUserData(boolean crashedOnLastLoad) {
        this.crashedOnLastLoad = crashedOnLastLoad;
    }

    public boolean crashedOnLastLoad() {
        return crashedOnLastLoad;
    }
}
