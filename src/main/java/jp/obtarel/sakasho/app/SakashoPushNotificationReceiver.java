/*
 * Routes each broadcast push to one static listener, choosing the handler by
 * SakashoSystem.isInForeground at the moment of receipt. Every receiver instance shares that
 * listener, and setListener replaces it. onNewIntent is the static entry for intents that open the
 * game.
 */
package jp.obtarel.sakasho.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.NotificationReceiver;

/**
 * Receives push messages. While the game runs (the SDK is initialized and not paused) a push goes
 * to the listener's foreground handler, otherwise to its background handler; by default
 * NotificationReceiver, which shows it as a notification.
 */
public class SakashoPushNotificationReceiver extends BroadcastReceiver {

	public interface Listener {
		void onForegroundReceived(Context context, Intent intent);

		void onBackgroundReceived(Context context, Intent intent);

		void onNewIntent(Intent intent);
	}

	/**
	 * setListener expects a non-null listener, because onReceive and onNewIntent call it without a
	 * check.
	 */
	private static Listener listener = new NotificationReceiver();

	public static void setListener(Listener newListener) {
		listener = newListener;
	}

	/**
	 * An intent that a push notification opened the game with; others carry no push extras and
	 * are ignored.
	 */
	public static void onNewIntent(Intent intent) {
		if (intent != null && intent.hasExtra("message")) {
			listener.onNewIntent(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getExtras() == null) {
			return;
		}
		if (SakashoSystem.isInForeground()) {
			listener.onForegroundReceived(context, intent);
		} else {
			listener.onBackgroundReceived(context, intent);
		}
	}
}
