/*
 * Bridges the receiver's listener interface to the game's PushNotificationListener. Each of the
 * three callbacks wraps the intent's extras in a new payload and passes it on with the same
 * context, so the game never sees the raw Intent. The only state is the listener, which every
 * callback dereferences.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.api.SakashoPushNotification.PushNotificationListener;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

/**
 * Hands received pushes to the game's listener as payloads.
 */
public final class PushListenerAdapter implements SakashoPushNotificationReceiver.Listener {
	private final PushNotificationListener listener;

	public PushListenerAdapter(PushNotificationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onForegroundReceived(Context context, Intent intent) {
		listener.onForegroundReceived(context, new SakashoPushNotificationPayload(intent.getExtras()));
	}

	@Override
	public void onBackgroundReceived(Context context, Intent intent) {
		listener.onBackgroundReceived(context, new SakashoPushNotificationPayload(intent.getExtras()));
	}

	@Override
	public void onNewIntent(Intent intent) {
		listener.onNewIntent(new SakashoPushNotificationPayload(intent.getExtras()));
	}
}
