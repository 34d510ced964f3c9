package com.ralnevan.android;

import android.app.Activity;

/**
 * Stand-in for the sign-in platform's SDK (a sign-in service, not rebuilt here). It keeps one
 * signed-in flag: checkLoginStatus answers login required until showLoginDialog completes a
 * login. A caller (a test or the example) may make the next dialog cancel or fail.
 */
public final class Ralnevan {

    public interface PlatformListener {
        void onSplashComplete();

        void onLoginRequired();

        void onLoginError(Error error);

        void onLoginComplete(String userId);

        void onLoginCancel();
    }

    public interface OnLogoutComplete {
        void onSuccess();

        void onCancel();
    }

    /** What the next login or logout dialog does: complete, cancel, or fail with this error. */
    public static boolean cancelNextDialog;
    public static Error failNextLogin;

    private static PlatformListener listener;
    private static String userId;

    private Ralnevan() {
    }

    public static void addPlatformListener(Activity activity, PlatformListener platformListener) {
        listener = platformListener;
    }

    public static void hideSplashScreen() {
    }

    public static void checkLoginStatus() {
        if (userId != null) {
            listener.onLoginComplete(userId);
        } else {
            listener.onLoginRequired();
        }
    }

    public static void showLoginDialog() {
        Error error = failNextLogin;
        boolean cancel = cancelNextDialog;
        failNextLogin = null;
        cancelNextDialog = false;
        if (error != null) {
            listener.onLoginError(error);
        } else if (cancel) {
            listener.onLoginCancel();
        } else {
            userId = "user" + System.nanoTime();
            listener.onLoginComplete(userId);
        }
    }

    public static void showLogoutDialog(OnLogoutComplete onComplete) {
        boolean cancel = cancelNextDialog;
        cancelNextDialog = false;
        if (cancel) {
            onComplete.onCancel();
        } else {
            userId = null;
            onComplete.onSuccess();
        }
    }
}
