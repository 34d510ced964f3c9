/*
 * Shows incoming push messages. In the foreground the "message" extra appears as a long toast
 * centered on screen. In the background a system notification is built from the intent extras: the
 * small icon is chosen by name with fixed fallbacks, and the large icon comes from a drawable name
 * or from a URL downloaded in an AsyncTask. The notification is posted with the normalized
 * collapse key as its tag and an ID from a shared counter. Tapping it opens the app's launch
 * activity with the message and extras copied into the intent.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

public class NotificationReceiver implements SakashoPushNotificationReceiver.Listener
{
  private static final String TAG = NotificationReceiver.class.getSimpleName();

  /**
   * Shared by all instances, advanced only for messages without a collapse key, and guarded by the
   * synchronized nextNotificationId.
   */
  private static int notificationCounter = 0;

  private static synchronized int nextNotificationId(String collapseKey)
  {
    // collapse key がない場合だけ一意のIDを振ります。
    int id = 0;
    if (null == collapseKey) {
      id = ++notificationCounter;
    }
    return id;
  }

  // 画面起動中に通知を受けたときの処理です。
  @Override
  public void onForegroundReceived(Context context, Intent intent)
  {
    Bundle extras = intent.getExtras();
    Toast toast = Toast.makeText(context, extras.getString("message"), Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  // 画面非表示中に通知を受け取ったときの処理です。
  @Override
  public void onBackgroundReceived(final Context context, final Intent intent)
  {
    final Bundle extras = intent.getExtras();
    final NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    final String collapseKey = PushApi.normalizeCollapseKey(extras.getString("collapse_key"));
    final NotificationCompat.Builder builder;

    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
        .putExtra("message", extras.getString("message")).putExtra("extras", extras.getString("extras"));

    PendingIntent contentIntent = PendingIntent.getActivity(
        context,
        (int) System.currentTimeMillis(), // Set requestCode unique.
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    // getIdentifier returns 0 when no drawable has the name. Each later lookup therefore runs only
    // while the ID is still 0, trying "icon", then "app_icon", then "ic_launcher".
    int smallIconId = 0;

    if (extras.getString("small_icon_name") != null) {
      smallIconId = context.getResources().getIdentifier(extras.getString("small_icon_name"), "drawable",
          context.getPackageName());
    }

    // 指定したアイコン名が存在しない場合にデフォルトアイコンを検索する
    if (smallIconId == 0) {
      smallIconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
    }
    if (smallIconId == 0) {
      smallIconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
    }
    if (smallIconId == 0) {
      smallIconId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
    }

    builder = new NotificationCompat.Builder(context)
    .setWhen(System.currentTimeMillis())
    .setSmallIcon(smallIconId)
    .setAutoCancel(true)
    .setDefaults(android.app.Notification.DEFAULT_ALL)
    .setTicker(extras.getString("message"))
    .setContentIntent(contentIntent)
    .setContentTitle(extras.getString("message_title"))
    .setContentText(extras.getString("message"));
    
    final int notificationId = nextNotificationId(collapseKey);

    // A URL takes precedence over large_icon_name. The download runs off the main thread, and
    // onPostExecute posts the notification, using a null bitmap if the download failed.
    if (extras.getString("large_icon_url") != null) {
      AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
        @Override
        public Bitmap doInBackground(Void... v)
        {
          return downloadBitmap(extras.getString("large_icon_url"));
        }

        @Override
        protected void onPostExecute(Bitmap largeIcon)
        {
          builder.setLargeIcon(largeIcon);
          // Notificationを実行.
          notificationManager.notify(
              collapseKey, // null OR unique collapse key.
              notificationId,
              builder.build());
        }
      };
      task.execute();
    } else {
      if (extras.getString("large_icon_name") != null) {
        int imageId = context.getResources()
            .getIdentifier(extras.getString("large_icon_name"), "drawable", context.getPackageName());
        Bitmap bimg = BitmapFactory.decodeResource(context.getResources(), imageId);
        builder.setLargeIcon(bimg);
      }
      // Notificationを実行.
      notificationManager.notify(
          collapseKey, // null OR unique collapse key.
          notificationId,
          builder.build());
    }
  }

  // 画像ファイルを取得し、Bitmapとして返します。取得できない場合は null を返します。
  static Bitmap downloadBitmap(String largeIconUrl)
  {
    // Any failure is caught and returns null, whether it is a malformed URL, a connection error or
    // a read error. decodeStream also returns null for data it cannot decode.
    Bitmap largeIcon = null;
    try {
      HttpURLConnection con = (HttpURLConnection) (new URL(largeIconUrl).openConnection());
      con.setDoInput(true);
      con.connect();
      InputStream is = con.getInputStream();

      largeIcon = BitmapFactory.decodeStream(is);
    } catch (MalformedURLException e) {
      largeIcon = null;
    } catch (Exception e) {
      largeIcon = null;
    }

    return largeIcon;
  }

  @Override
  public void onNewIntent(Intent intent)
  {
  }
}
