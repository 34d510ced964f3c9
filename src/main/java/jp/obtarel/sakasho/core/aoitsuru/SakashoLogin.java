package jp.obtarel.sakasho.core.aoitsuru;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import unnamed.ErrorSender;
import unnamed.ErrorCode;
import unnamed.HttpHeader;
import unnamed.LoginController;
import unnamed.ResponseListener;
import unnamed.StringUtil;

/**
 * This class provides methods for logging in via Sakasho.
 */
public class SakashoLogin {

    private final static String tag = SakashoLogin.class.getSimpleName();

    static {
        // If the native library fails to load, the failure is only logged; updateSessionId then
        // throws UnsatisfiedLinkError when it is called, not here.
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError e) {
            SakashoSystem.isDebugLogEnabled();
        }
    }

    /**
     * Only static members; no instances.
     */
    private SakashoLogin() {}

    /**
     * Returns whether a logged-in session exists.
     *
     * @return whether a login's session is stored (a logout clears it) when Sakasho depends on
     *         Ralnevan; {@code true} otherwise.
     */
    public static boolean isLoggedIn() {
        // Without the Ralnevan dependency there is no platform login, so the user always counts as
        // logged in.
        return SakashoSystem.dependsOnRalnevan() ? SakashoRequest.getClientVersion() != null : true;
    }

    /**
     * Logs out through the platform. Does nothing when Sakasho does not depend on Ralnevan.
     */
    public static void logout() {
        if (SakashoSystem.dependsOnRalnevan()) {
            LoginController.startPlatform();
        } else {
            SakashoSystem.isDebugLogEnabled();
        }
    }

    /**
     * Starts a login and reports an error to the callback if it could not be started.
     *
     * @param callback The callback object to receive the login result.
     */
    public static void login(ResponseListener callback) {
        // LOGIN_FAILED is sent only when the platform refuses to start a login. The unsupported
        // case already reports NOT_SUPPORTED and returns true, so the callback never gets two
        // errors.
        if (!tryLoginInternal(callback, false, true)) {
            ErrorSender.sendErrorCode(callback, ErrorCode.LOGIN_FAILED, null);
        }
    }

    /**
     * Starts a login that may show the login screen.
     *
     * @param callback The callback to receive the login result.
     * @return whether the login was started.
     */
    public static boolean tryLogin(ResponseListener callback, boolean showLoadingMask) {
        return tryLoginInternal(callback, showLoadingMask, true);
    }

    private static boolean tryLoginInternal(ResponseListener callback, boolean showLoadingMask,
            boolean showLoginScreen) {
        if (SakashoSystem.dependsOnRalnevan()) {
            return LoginController.makeSureLogin(callback, showLoadingMask, showLoginScreen);
        } else {
            ErrorSender.sendErrorCode(callback, ErrorCode.NOT_SUPPORTED, null);
            // Returns true because the callback has already received its error, so callers must
            // not report another one.
            return true;
        }
    }

    /**
     * Performs a login through the platform.
     *
     * @param callback the callback to receive the login result.
     */
    public static void requireLogin(ResponseListener callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            LoginController.login(callback);
        } else {
            ErrorSender.sendErrorCode(callback, ErrorCode.NOT_SUPPORTED, null);
        }
    }

    /**
     * Performs a login which does not show the login screen.
     *
     * <p>Similar to {@link #tryLogin(ResponseListener, boolean)} but without the login screen
     * and the loading mask.
     *
     * @param callback the callback to receive the login result.
     */
    public static void loginSilently(ResponseListener callback) {
        // The result is ignored: a refused silent login sends nothing extra to the callback.
        tryLoginInternal(callback, false, false);
    }

    /**
     * Logs out through the platform.
     *
     * @param callback the callback object to receive the result.
     */
    public static void logoutWithCallback(ResponseListener callback) {
        if (SakashoSystem.dependsOnRalnevan()) {
            LoginController.logout(callback);
        } else {
            ErrorSender.sendErrorCode(callback, ErrorCode.NOT_SUPPORTED, null);
        }
    }

    /**
     * Clears the current Sakasho session and reports success to the callback, if any.
     */
    public static void clearSession(ResponseListener callback) {
        // Clears the request layer's session before the stored ID, and both are cleared before the
        // callback runs.
        SakashoRequest.clearSession();
        SakashoSystem.setSessionId(null);
        if (callback != null) {
            // The callback gets a synthetic 200 with no headers and an empty JSON object as the
            // body; a null callback is allowed.
            callback.onSuccess(200, new HttpHeader[0], StringUtil.EMPTY_JSON_BYTES);
        }
    }

    /**
     * Reports LoginController.isInLoginProcess(); it does not look at the ID that clearSession
     * resets.
     */
    public static boolean hasSession() {
        return LoginController.isInLoginProcess();
    }

    /**
     * Manually updates the Sakasho session ID.
     * @param sessionId the session id string to update.
     */
    public static native void updateSessionId(String sessionId);
}
