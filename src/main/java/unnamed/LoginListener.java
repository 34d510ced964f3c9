/*
 * Turns Ralnevan platform events for a LoginController into login steps. The login-required and
 * login-complete events only record a pending action; getStatus carries it out once the splash has
 * completed, by showing the login dialog on the UI thread or by starting the session login. Error
 * and cancel events take the controller's delegate, clear the in-progress flag and report to it.
 */
package unnamed;

import com.ralnevan.android.Ralnevan;

import jp.obtarel.sakasho.core.SakashoSystem;

final class LoginListener implements Ralnevan.PlatformListener {
	final LoginController controller;
	private boolean splashDone;
	// 0: なし, 1: ログインダイアログ表示, 2: セッションログイン開始
	private int pendingAction;
	
	LoginListener(LoginController controller) {
		this.controller = controller;
        splashDone = false;
        pendingAction = 0;
    }

	@Override
	public final void onSplashComplete() {
		SakashoSystem.isDebugLogEnabled();
		
		Ralnevan.hideSplashScreen();
        // getStatus runs only on the first call; later calls only hide the splash screen again.
        if (splashDone == false) {
	        splashDone = true;
	        getStatus();
        }
	}

	public final void onLoginRequired()
	{
		SakashoSystem.isDebugLogEnabled();
		
		// An event that arrives before the splash is done stays in pendingAction, and the
		// getStatus call in onSplashComplete replays it.
		pendingAction = 1;
		getStatus();
	}

	public final void onLoginError(com.ralnevan.android.Error subErrorCode)
	{
		SakashoSystem.isDebugLogEnabled();
		
		ResponseListener delegate = controller.takeDelegate();
		LoginController.resetLoginState();
		RalnevanErrorHandler.sendRalnevanError(delegate, subErrorCode);
	}

	public final void onLoginComplete(String userId)
	{
		SakashoSystem.isDebugLogEnabled();
		
		pendingAction = 2;
		getStatus();
	}
	
	public final void onLoginCancel()
	{
		ResponseListener delegate = controller.takeDelegate();
		LoginController.resetLoginState();
		ErrorSender.sendErrorCode(delegate, ErrorCode.LOGIN_CANCELED, null);
	}
	
    /**
     * Does nothing until splashDone is set, and does nothing when pendingAction is 0.
     */
    private void getStatus()
    {
    	SakashoSystem.isDebugLogEnabled();
    	
    	if (!splashDone) {
    		return;
        }
    	else if (pendingAction == 1) {
            SakashoSystem.isDebugLogEnabled();
        SakashoSystem.runOnUiThread(new Runnable()
        	{
        		public final void run()
            {
        			Ralnevan.showLoginDialog();
        		}
        	});
        }
    	else if (pendingAction == 2) {
    		SakashoSystem.isDebugLogEnabled();
        // This branch runs on the thread that delivered the event, unlike the dialog branch, which
        // posts to the UI thread.
        controller.startSessionLogin();
        }
    }
}
