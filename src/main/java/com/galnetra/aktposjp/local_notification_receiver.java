package com.galnetra.aktposjp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a local notification that RegistLocalNotification scheduled: the Ticker, Title and Text
 * extras under the Id extra, so that CancelLocalNotification can remove it. A tap opens the game.
 */
public class local_notification_receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("local_notification",
				context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent open = PendingIntent.getActivity(context, 0, launch,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context, "local_notification")
				.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(intent.getStringExtra("Ticker"))
				.setContentTitle(intent.getStringExtra("Title"))
				.setContentText(intent.getStringExtra("Text"))
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		manager.notify(intent.getIntExtra("Id", 0), notification);
	}
}
