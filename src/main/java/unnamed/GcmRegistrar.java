/*
 * Keeps the Google Cloud Messaging registration ID, the sender ID and two push flags in values
 * stored through SakashoSystem. initGcm checks for an activity and Play services. If no ID is
 * stored for the current app version code, it submits a retrying register call to a single-thread
 * executor and keeps the Future in a static field. fetchRegistrationId reads the stored ID or
 * waits on that Future, then hands the result to a listener on the UI thread. The player-push flag
 * records what the user chose, and the server version key records what the server was told.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * GCM device リストレーション ID 関連のデータをまとめたクラスです。
 */
public class GcmRegistrar
{
  private GcmRegistrar()
  {
    // Do nothing.
  }

  static final String TAG = GcmRegistrar.class.getSimpleName();
  
  /**
   * Set only by initGcm when no stored ID is valid. Until then it is null, and fetchRegistrationId
   * reports only the stored value.
   */
  private static Future<String> pendingRegistration;
  /**
   * Assigned in initGcm before the task that calls register on it is submitted.
   */
  static GoogleCloudMessaging gcm;

  public static interface RegistrationListener
  {
    void onResult(String registrationID);
  }

  /** GCM情報の初期化を行い、登録IDが保存されていなければバックグラウンドで登録を開始します。
   *
   * @return 常に true
   */

  /*package*/ static boolean initGcm()
  {
    SakashoSystem.isDebugLogEnabled();

    final Activity activity = SakashoSystem.getActivity();
    if (activity == null) {
      SakashoSystem.isDebugLogEnabled();
      return true;
    }

    if (!checkPlayServices()) {
      SakashoSystem.isDebugLogEnabled();
      return true;
    }

    gcm = GoogleCloudMessaging.getInstance(activity);

    // An empty result means either no ID is stored or the ID was saved under another app version
    // code. Both cases lead to a fresh registration below.
    String regid = getRegistrationId();
    if (!regid.isEmpty()) {
      return true;
    }

    SakashoSystem.isDebugLogEnabled();
    // A new executor is made on each call and shut down in the task's finally block, so its thread
    // ends once registration succeeds or gives up.
    final ExecutorService registerExecutor = Executors.newSingleThreadExecutor();
    pendingRegistration = registerExecutor.submit(new Callable<String>(){

      @Override
      public String call() throws Exception
      {
        try {
          String regid = "";
          // Up to five attempts are made, and the loop stops as soon as register returns a
          // non-empty ID. Each IOException sleeps and then doubles the wait, so failed attempts
          // pause 500, 1000, 2000, 4000 and 8000 ms, about 15.5 s if all five fail.
          long sleepTime = 500;
          // The number of trying to register is 5 at maximum.
          int tryCount = 5;
          // sleepTimeはリトライのインターバル。失敗するたびに2倍にする。
          for(int i = 0; i < tryCount && regid.isEmpty(); i++) {
            try {
              regid = gcm.register(getSenderId());
              Context context = SakashoSystem.getActivity();
              // The ID is saved together with the current app version code, so getRegistrationId
              // accepts it until the version code changes.
              storeRegistrationId(context, regid);
            } catch (IOException ex) {
              SakashoSystem.isDebugLogEnabled();
              try {
                SakashoSystem.isDebugLogEnabled();
                Thread.sleep(sleepTime);
              } catch (InterruptedException e) {
                // Caught because there is a possibility to continue the work.
              }
              sleepTime *= 2;
            }
          }
          // Returns "" if every attempt failed; this is the value fetchRegistrationId receives
          // from the Future.
          return regid;
        } finally {
          registerExecutor.shutdown();
        }
      }
    });

    return true;
  }

  // プッシュ通信の可否を取得し返します。
  public static boolean isPlayerPushEnabled()
  {
    String playerPush = SakashoSystem.getCurrentValue("sakasho_android_player_push_notification_key");
    // Only the exact string "yes", as written by enablePlayerPush, counts as enabled; a missing
    // value counts as disabled.
    return (playerPush != null && playerPush.equals("yes"));
  }

  // サーバにデバイストークンを送信したかどうかを返します。
  public static boolean isServerRegistered()
  {
    Activity activity = SakashoSystem.getActivity();
    if (null == activity) {
      return false;
    }

    String appVersion = SakashoSystem.getCurrentValue("sakasho_android_server_push_notification_version_key");
    // Returns true only when the stored server version equals the current app version code. After
    // an app update the two differ, so this returns false until markServerRegistered runs again.
    return (appVersion != null && appVersion.equals(String.valueOf(getAppVersion(activity))));
  }

  // Google Play開発者サービスが利用可能かを返します。回復できないエラーの場合はアプリを終了します。
  public static boolean checkPlayServices()
  {
    Activity activity = SakashoSystem.getActivity();
    if (activity == null) {
      return false;
    }

    // Any result other than SUCCESS returns false. A recoverable result shows the Play services
    // error dialog on the UI thread, and an unrecoverable one finishes the activity.
    final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    if (resultCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        SakashoSystem.isDebugLogEnabled();
        SakashoSystem.runOnUiThread(new Runnable(){
          @Override
          public void run()
          {
            Activity activity = SakashoSystem.getActivity();
            GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000).show();
          }
        });
      } else {
        SakashoSystem.isDebugLogEnabled();
        activity.finish();
      }
      return false;
    }
    return true;
  }

  // GCM を使用するためのRegistration IDを取得します。
  public static void fetchRegistrationId(final RegistrationListener listener)
  {
    // The possibly blocking wait runs on its own thread so the caller is not held up. The listener
    // is still called on the UI thread.
    new Thread(new Runnable(){
      @Override
      public void run()
      {
        // 保存済みの登録IDがなければ、登録処理の完了を最大10秒待ちます。
        String v = getRegistrationId();
        if (v.isEmpty() && pendingRegistration != null) {
          try {
            // On a timeout after 10 s or any exception, v keeps the empty stored value, so the
            // listener receives "".
            v = pendingRegistration.get(10000, TimeUnit.MILLISECONDS);
          } catch (Throwable e) {
            SakashoSystem.isDebugLogEnabled();
          }
        }

        final String regid = v;

        SakashoSystem.runOnUiThread(new Runnable(){
          @Override
          public void run()
          {
            listener.onResult(regid);
          }
        });
      }
    }).start();
  }

  private static String getRegistrationId()
  {
    int appVersion;
    try {
      // A missing or non-numeric stored version makes parseInt throw, and the fallback -1 is then
      // compared with the real version code below.
      appVersion = Integer.parseInt(SakashoSystem.getCurrentValue("sakasho_android_registration_id_app_version"));
    } catch (Throwable th) {
      appVersion = -1;
    }

    // Example: an ID saved under version code 12 is ignored once the app reports 13, so initGcm
    // registers again.
    if (appVersion != getAppVersion(SakashoSystem.getActivity())) {
      SakashoSystem.isDebugLogEnabled();
      return "";
    }

    String regId = SakashoSystem.getCurrentValue("sakasho_android_registration_id");
    if (regId == null) {
      SakashoSystem.isDebugLogEnabled();
      return "";
    }

    return regId;
  }

  /**
   * 与えられたRegistration IDとアプリのバージョンを保存します.
   * @param context Context
   * @param regId 保存登録ID
   */
  public static boolean storeRegistrationId(Context context, String regId)
  {
    SakashoSystem.isDebugLogEnabled();

    // GCM登録IDとアプリのバージョンを保存
    return SakashoSystem.putCurrentValue("sakasho_android_registration_id", regId)
        && SakashoSystem.putCurrentValue("sakasho_android_registration_id_app_version", String.valueOf(getAppVersion(context)));
  }

  // 端末登録通知をサーバリクエストすることを許可します。
  public static void enablePlayerPush()
  {
    SakashoSystem.putCurrentValue("sakasho_android_player_push_notification_key", "yes");
  }

  // 端末登録通知をサーバリクエストすることを禁止します。
  public static void disablePlayerPush()
  {
    SakashoSystem.removeCurrentValue("sakasho_android_player_push_notification_key");
  }

  // アプリのバージョンを取得する
  private static int getAppVersion(Context context)
  {
    PackageInfo pkgInfo;
    try {
      pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

    } catch (PackageManager.NameNotFoundException e) {
      // Looking up the app's own package name is expected to succeed, so a failure is turned into
      // an unchecked exception.
      throw new RuntimeException("Can not happen, Could not get package name: " + e);
    }

    return pkgInfo.versionCode;
  }

  public static boolean markServerRegistered()
  {
    // Copies the version code saved with the registration ID; isServerRegistered compares this
    // copy with the current app version.
    return SakashoSystem.putCurrentValue("sakasho_android_server_push_notification_version_key",
        SakashoSystem.getCurrentValue("sakasho_android_registration_id_app_version"));
  }

  public static boolean storeSenderId(String sender_id)
  {
    return SakashoSystem.putCurrentValue("sakasho_android_sender_id", sender_id);
  }

  public static String getSenderId()
  {
    return SakashoSystem.getCurrentValue("sakasho_android_sender_id");
  }

  public static boolean clearServerVersion()
  {
    return SakashoSystem.removeCurrentValue("sakasho_android_server_push_notification_version_key");
  }

  /**
   * The ID and its version are looked up in the current store, while the sender ID, push flag and
   * server version are looked up under appId. Every check runs, and any missing value makes the
   * result false.
   */
  public static boolean isRegisteredFor(String appId)
  {
    // すべての項目を確認し、ひとつでも欠けていれば登録済と見なさない
    boolean isRegistered = SakashoSystem.hasCurrentValue("sakasho_android_registration_id");

    if (!SakashoSystem.hasCurrentValue("sakasho_android_registration_id_app_version")) {
      isRegistered = false;
    }

    if (!SakashoSystem.hasValue(appId, "sakasho_android_sender_id")) {
      isRegistered = false;
    }

    if (!SakashoSystem.hasValue(appId, "sakasho_android_player_push_notification_key")) {
      isRegistered = false;
    }

    if (!SakashoSystem.hasValue(appId, "sakasho_android_server_push_notification_version_key")) {
      isRegistered = false;
    }

    return isRegistered;
  }
}
