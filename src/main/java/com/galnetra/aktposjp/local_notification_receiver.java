/*
 * Builds a notification from the broadcast's extras when the system delivers it, with a pending
 * intent that starts the package's launch activity.
 */
package com.galnetra.aktposjp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a local notification that RegistLocalNotification scheduled: the Ticker, Title and Text
 * extras under the Id extra, so that CancelLocalNotification can remove it. A tap opens the game.
 */
public class local_notification_receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT means every such notification shares one pending
		// intent, whose extras are replaced by the latest launch intent.
		PendingIntent open = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(intent.getStringExtra("Ticker"))
				.setContentTitle(intent.getStringExtra("Title"))
				.setContentText(intent.getStringExtra("Text"))
				.setContentIntent(open)
				.setAutoCancel(true);
		// An intent without an Id extra posts under id 0 and replaces whatever was posted under 0.
		// setAutoCancel removes the notification once it is tapped.
		manager.notify(intent.getIntExtra("Id", 0), builder.build());
	}
}
