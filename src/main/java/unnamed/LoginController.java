/*
 * Holds the login state that the listener and callback classes share. init creates the singleton;
 * a static loginInProgress flag is changed through synchronized methods; there are two delegates,
 * a default one and a one-shot temporary one that takeDelegate returns first. init must run before
 * startPlatform, makeSureLogin or login, because those read instance without a null check. A
 * session login runs clearSession, then TemporaryCredentialCallback, AuthorizeTokenCallback and
 * SessionCallback. Each end of that chain, success or failure, takes the delegate and resets
 * loginInProgress.
 */
package unnamed;

import com.ralnevan.android.Ralnevan;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class LoginController {
    static final String logTag = LoginController.class.getSimpleName();

    private static LoginController instance = null;
    private Ralnevan.PlatformListener platformListener;
    private static boolean loginInProgress;
    
    // 通常時に結果を受け取る delegate
    private ResponseListener defaultDelegate;
    
    // 設定されていれば一度だけ優先して使われる delegate
    private ResponseListener temporaryDelegate;
    
    // initializing singleton
    public static boolean init() {
        // Calling init again replaces the singleton, which drops both delegates and the platform
        // listener, and clears the in-progress flag.
        instance = new LoginController();
        loginInProgress = false;
        return true;
    }
    
    private LoginController() {
    }

    public static void startPlatform()
    {
        // The body runs on the UI thread. The listener is created once per controller, and its
        // splash callback is fired right away so that later login events are not held back by its
        // splashDone check.
        SakashoSystem.runOnUiThread(new Runnable()
        {
            public final void run() {
            	LoginController lg = instance;
                if (lg.platformListener == null) {
                	lg.platformListener = new LoginListener(lg);
                    lg.platformListener.onSplashComplete();
                }
                // addPlatformListener runs on every startPlatform call, including repeat calls
                // that reuse the existing listener.
                Ralnevan.addPlatformListener(SakashoSystem.getActivity(), lg.platformListener);
            }
        });
    }
    

    /**
     * With checkStatus true, the call returns false at once if a login is already in progress, and
     * the delegates are left untouched. Otherwise it claims the flag here on the caller's thread,
     * so two racing callers cannot both pass; storing the delegate and checking status happen
     * later on the UI thread. With checkStatus false, the flag is neither checked nor set.
     */
    public static boolean makeSureLogin(final ResponseListener delegate, final boolean temporary, final boolean checkStatus) {
    	if (checkStatus && !tryBeginLogin()) {
            return false;
        }
        SakashoSystem.runOnUiThread(new Runnable() {
            public final void run() {
            	LoginController lg = instance;
                SakashoSystem.debugLog(new StringBuilder("makeSureLogin (").append(temporary).append(", ").append(checkStatus).append(") invoked"));
                lg.setDelegate(delegate, temporary);
                if (checkStatus) {
                	Ralnevan.checkLoginStatus();
                }
            }
        });
        return true;
    }
    
    /**
     * Runs on the caller's thread, sets the default delegate and starts the clearSession chain;
     * loginInProgress is not set here.
     */
    public static void login(final ResponseListener delegate) {
    	LoginController lg = instance;
        SakashoSystem.isDebugLogEnabled();
        lg.setDelegate(delegate, false);
        lg.startSessionLogin();
    }
    
    /**
     * Test-and-set under the class lock: it returns true only to the caller that switched the flag
     * from false to true.
     */
    private static synchronized boolean tryBeginLogin() {
        boolean status;
        SakashoSystem.isDebugLogEnabled();
        if (loginInProgress) {
            SakashoSystem.isDebugLogEnabled();
            status = false;
        } else {
            loginInProgress = true;
            SakashoSystem.isDebugLogEnabled();
            status = true;
        }
        return status;
    }
    
    public synchronized static boolean isInLoginProcess() {
        SakashoSystem.debugLog(new StringBuilder("isInLoginProcess->").append(loginInProgress));
        return loginInProgress;
    }
    
    static synchronized void resetLoginState() {
    	SakashoSystem.isDebugLogEnabled();
        loginInProgress = false;
    }

    /**
     * A new temporary delegate replaces any earlier one, which can then no longer be returned; the
     * default delegate stays until it is replaced.
     */
    private void setDelegate(ResponseListener delegate, boolean temporary) {
        if (temporary) {
        	if (temporaryDelegate != null) {
	        	SakashoSystem.debugLog(new StringBuilder("Overwriting temporary delegate!: ").append(temporaryDelegate).append(" -> ").append(delegate));
	        }
        	temporaryDelegate = delegate;
        } else {
		defaultDelegate = delegate;
	}
    }
    
    /**
     * Returns the temporary delegate once and clears it, so the next call falls back to the
     * default delegate, which is kept. It returns null when neither is set, which is why several
     * callers check for null.
     */
    final ResponseListener takeDelegate() {
        ResponseListener delegate;
        if (temporaryDelegate != null) {
        	SakashoSystem.isDebugLogEnabled();
            delegate = temporaryDelegate;
            temporaryDelegate = null;
        } else {
        	SakashoSystem.isDebugLogEnabled();
            delegate = defaultDelegate;
        }
        return delegate;
    }
    
    final void startSessionLogin() {
    	// clearSession must succeed before a temporary credential is requested. If it fails, the
    	// login ends and the status code goes to the delegate.
    	SakashoLogin.clearSession(new ResponseListener() {
            @Override
            public final int getStatus() {
                return 0;
            }
            
            @Override
            public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
            {
				// The raw response goes to TemporaryCredentialCallback, which parses the
				// credential and calls Auth.authorizeToken.
				new SakashoRequest()
				.setApiPath("/v1/session/temporary_credential")
				.sendRaw(new TemporaryCredentialCallback(LoginController.this));
            }
            
            @Override
            public final void onFailure(int statusCode, String subErrorCode, byte[] responseBody) {
                ResponseListener delegate = takeDelegate();
                resetLoginState();
                if (delegate != null) {
                	delegate.onFailure(statusCode, subErrorCode, responseBody);
                }
			}
		});
	}
    
    public static void logout(final ResponseListener delegate)
    {
        // Logout works only with Ralnevan. Otherwise the delegate gets NOT_SUPPORTED at once.
        if (!SakashoSystem.dependsOnRalnevan())
        {
            ErrorSender.sendErrorCode(delegate, ErrorCode.NOT_SUPPORTED, null);
            return;
        }
        
		SakashoSystem.runOnUiThread(new Runnable() {
            public final void run() {
                // The dialog is shown from the UI thread. Cancelling reports LOGOUT_CANCELED, and
                // the login state is not changed.
                Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
                    public final void onCancel()
                    {
                        ErrorSender.sendErrorCode(delegate, ErrorCode.LOGOUT_CANCELED, null);
                    }
                    
                    // After logout succeeds, the delegate is passed to SakashoLogin.clearSession instead of
                    // being called here.
                    public final void onSuccess() {
                        SakashoLogin.clearSession(delegate);
                    }
                });
            }
        });
    }    
}
