/*
 * Public push notification entry points: sending messages, and keeping the device's enabled flag
 * in step with the server's copy of the device token. The enable, disable, status and send calls
 * first report RALNEVAN_UNSUPPORTED when SakashoSystem.dependsOnRalnevan() is true, and
 * PLAY_SERVICES_UNAVAILABLE when Play services are missing. Enabling and disabling chain
 * asynchronously: a player status check, then GcmRegistrar.fetchRegistrationId, then a
 * DeviceTokenRequests call. The stored server version changes only after the server succeeds, and
 * failures pass through to the caller's listener. The send calls build one JSON body and post it
 * to a single path.
 */
package unnamed;

import android.content.Intent;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知APIです。
 */
public class PushApi
{

  private PushApi()
  {
    // Only static.
  }

  private static final String TAG = PushApi.class.getSimpleName();

  /*
   * Normalize collapse key.
   * If value of key is "do_not_collapse", send as null key.
   */
  public static String normalizeCollapseKey(String collapseKey)
  {
    // Example: "do_not_collapse" becomes null, so NotificationReceiver posts without a tag and
    // gives the notification its own counter ID. Any other key, including null, passes through
    // unchanged.
    return "do_not_collapse".equals(collapseKey) ? null : collapseKey;
  }

  public static void initialize()
  {
    // do nothing.
  }

  public static boolean isAvailable()
  {
    return true;
  }

  public static void release()
  {
    // do nothing.
  }

  /**
   * Returns null when SakashoSystem.dependsOnRalnevan() is true, so callers must accept a null
   * handler. If the config has no "android_gms_sender_id", the stored sender id is left as it was
   * and GCM is not started.
   */
  public static JsonResponseHandlers.JsonHandler senderIdHandler()
  {
    if (SakashoSystem.dependsOnRalnevan()) {
      return null;
    }

    return new JsonResponseHandlers.JsonHandler() {
      @Override
      public void onResult(JSONObject setting) throws JSONException
      {
        // The sender ID is stored before initGcm runs because the registration task reads it
        // through GcmRegistrar.getSenderId.
        String senderId = JsonUtil.getStringOrNull(setting, "android_gms_sender_id");
        SakashoSystem.isDebugLogEnabled();
        if (senderId != null) {
          GcmRegistrar.storeSenderId(senderId);
          GcmRegistrar.initGcm();
        }
      }
    };
  }

  // プッシュ通知を受け取った時のコールバックを設定します。
  public static void setListener(final SakashoPushNotificationReceiver.Listener listener)
  {
    // In this mode the listener is not passed on to SakashoPushNotificationReceiver.
    if (SakashoSystem.dependsOnRalnevan()) {
      SakashoSystem.isDebugLogEnabled();
      return;
    }
    SakashoPushNotificationReceiver.setListener(listener);
  }

  // プッシュ通知を受け取る時にIntentの内容を転送します。
  public static void forwardIntent(Intent intent)
  {
    if (SakashoSystem.dependsOnRalnevan()) {
      return;
    }
    SakashoPushNotificationReceiver.onNewIntent(intent);
  }

  /**
   * プレイヤーが作成済みの場合、プッシュ通知を無効にしてデバイストークンの登録を解除します。
   * @param callback 結果を伝えるコールバック
   */
  public static void createPushDevice(final ResponseListener callback)
  {
    if (SakashoSystem.dependsOnRalnevan()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.RALNEVAN_UNSUPPORTED, null);
      return;
    }
    if (!GcmRegistrar.checkPlayServices()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
      return;
    }

    // The player status reply decides whether anything is done at all. A failed status request
    // goes straight to the caller.
    PlayerManager.checkStatusKeepingPrevious(new ResponseListener() {
      @Override
      public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
      {
        String responseString = StringUtil.bytesToString(responseBody);
        JSONObject json;
        try {
          json = new JSONObject(responseString);
        } catch (JSONException e) {
          SakashoSystem.isDebugLogEnabled();
          ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_RESPONSE, null);
          return;
        }

        Integer isCreated = JsonUtil.optIntegerOrNull(json, "is_created");
        // If the player has not been created, or the reply does not say, this reports success with
        // an empty JSON object. The local push flag and the server registration are left untouched.
        if (isCreated == null || isCreated != 1) {
          // The caller receives the status check's code and headers with "{}" as the body.
          callback.onSuccess(statusCode, headers, StringUtil.stringToBytes("{}"));
          return;
        }

        // The flag is cleared before the token is fetched and before the server answers. If
        // unregistering fails, the device is disabled locally while the server version key
        // remains, and getNotificationStatus later retries the unregister.
        GcmRegistrar.disablePlayerPush();

        GcmRegistrar.fetchRegistrationId(new GcmRegistrar.RegistrationListener() {
          @Override
          public void onResult(String deviceToken)
          {
            // The token comes from fetchRegistrationId and may be "" if registration failed. It is
            // passed on as is, and unregisterDeviceToken's validation decides whether a request is
            // sent.
            DeviceTokenRequests.unregisterDeviceToken(deviceToken, new ResponseListener() {
              @Override
              public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
              {
                // Clearing the version key only after the server succeeds keeps isServerRegistered
                // true until the server has confirmed the removal.
                GcmRegistrar.clearServerVersion();
                callback.onSuccess(statusCode, headers, responseBody);
              }

              @Override
              public void onFailure(int statusCode, String error_response, byte[] responseBody)
              { callback.onFailure(statusCode, error_response, responseBody); }

              @Override
              public int getStatus()
              { return callback.getStatus(); }
            });
          }

        });
      }

      @Override
      public void onFailure(int statusCode, String error_response, byte[] responseBody)
      { callback.onFailure(statusCode, error_response, responseBody); }

      @Override
      public int getStatus()
      { return callback.getStatus(); }
    });

    return;
  }

  /**
   * プレイヤーが作成済みの場合、プッシュ通知を有効にしてデバイストークンをサーバに登録します。<br>
   * すでにサーバに登録済みの場合は、登録を行わずに成功を返します。
   *
   * @param callback 結果を伝えるコールバック
   */
  public static void enableNotifications(final ResponseListener callback)
  {
    if (SakashoSystem.dependsOnRalnevan()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.RALNEVAN_UNSUPPORTED, null);
      return;
    }
    if (!GcmRegistrar.checkPlayServices()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
      return;
    }

    PlayerManager.checkStatusKeepingPrevious(new ResponseListener() {
      @Override
      public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
      {
        String responseString = StringUtil.bytesToString(responseBody);
        JSONObject json;
        try {
          json = new JSONObject(responseString);
        } catch (JSONException e) {
          SakashoSystem.isDebugLogEnabled();
          ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_RESPONSE, null);
          return;
        }

        Integer isCreated = JsonUtil.optIntegerOrNull(json, "is_created");
        // Same rule as in createPushDevice: if no player has been created, this reports success
        // with "{}" and changes nothing locally or on the server.
        if (isCreated == null || isCreated != 1) {
          callback.onSuccess(statusCode, headers, StringUtil.stringToBytes("{}"));
          return;
        }
        GcmRegistrar.fetchRegistrationId(new GcmRegistrar.RegistrationListener() {
          @Override
          public void onResult(String deviceToken)
          {
            // The flag is written first, whether or not the token is registered yet. A failed
            // register therefore leaves the state enabled but unregistered, and
            // getNotificationStatus retries it.
            GcmRegistrar.enablePlayerPush();
            // When the stored server version already matches the app version code, no request is
            // sent, and the caller gets 200 with an empty JSON body.
            if (!GcmRegistrar.isServerRegistered()) {
              DeviceTokenRequests.registerDeviceToken(deviceToken, new ResponseListener() {
                @Override
                public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
                {
                  // The registration is recorded only after the server accepts it, by copying the
                  // version code saved with the registration ID.
                  GcmRegistrar.markServerRegistered();
                  callback.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, String error_response, byte[] responseBody)
                { callback.onFailure(statusCode, error_response, responseBody); }

                @Override
                public int getStatus()
                { return callback.getStatus(); }
              });
              return;
            }
            callback.onSuccess(200, new HttpHeader[0], StringUtil.EMPTY_JSON_BYTES);
          }
        });
      }

      @Override
      public void onFailure(int statusCode, String error_response, byte[] responseBody)
      { callback.onFailure(statusCode, error_response, responseBody); }

      @Override
      public int getStatus()
      { return callback.getStatus(); }
    });
  }

  /**
   * プッシュ通知の許可状態を取得します。<br>
   *
   * 端末の許可設定とサーバへの登録状態が異なる場合は、先にサーバへの登録または登録解除を行います。
   * 結果は "is_accepted" (1: 許可, 0: 非許可) として返します。
   *
   * @param callback 結果を伝えるコールバック
   */
  public static void getNotificationStatus(final ResponseListener callback)
  {
    if (SakashoSystem.dependsOnRalnevan()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.RALNEVAN_UNSUPPORTED, null);
      return;
    }
    if (!GcmRegistrar.checkPlayServices()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
      return;
    }

    // Wraps the caller so that on every success path the body is replaced by {"is_accepted":1} or
    // {"is_accepted":0}, read from the local flag when the reply arrives. The status code and
    // headers come from the request or from the fixed 200, and failures pass through unchanged.
    final ResponseListener statusCallback = new ResponseListener() {
      @Override
      public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
      {
        JSONObject json = new JSONObject();
        try {
          if (GcmRegistrar.isPlayerPushEnabled()) {
            json.put("is_accepted", 1);
          } else {
            json.put("is_accepted", 0);
          }
        } catch (JSONException e) {
          // Reported through ErrorSender.sendError, not an ErrorCode.
          ErrorSender.sendError(callback, "Can't create json when check status");
          return;
        }
        callback.onSuccess(statusCode, headers, StringUtil.stringToBytes(json.toString()));
      }

      @Override
      public void onFailure(int statusCode, String error_response, byte[] responseBody)
      { callback.onFailure(statusCode, error_response, responseBody); }

      @Override
      public int getStatus()
      { return callback.getStatus(); }
    };

    // Unlike the other two calls, this one skips the player status check and compares the local
    // flag with the server state directly.
    GcmRegistrar.fetchRegistrationId(new GcmRegistrar.RegistrationListener() {
      @Override
      public void onResult(String deviceToken)
      {
        // プッシュ通知を許可して、サーバに反映されていない場合許可
        if (GcmRegistrar.isPlayerPushEnabled() && !GcmRegistrar.isServerRegistered()) {
          // Example: the flag is "yes", but the app was updated and re-registered under a new
          // version code, so the stored server version no longer matches and the token is sent
          // again.
          DeviceTokenRequests.registerDeviceToken(deviceToken, new ResponseListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
            {
              GcmRegistrar.markServerRegistered();
              statusCallback.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, String error_response, byte[] responseBody)
            { statusCallback.onFailure(statusCode, error_response, responseBody); }

            @Override
            public int getStatus()
            { return statusCallback.getStatus(); }
          });
        }
        // プッシュ通知を許可しなくて、サーバに反映されている場合否認
        else if (!GcmRegistrar.isPlayerPushEnabled() && GcmRegistrar.isServerRegistered()) {
          DeviceTokenRequests.unregisterDeviceToken(deviceToken, new ResponseListener() {
            @Override
            public void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody)
            {
              GcmRegistrar.clearServerVersion();
              statusCallback.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, String error_response, byte[] responseBody)
            { statusCallback.onFailure(statusCode, error_response, responseBody); }

            @Override
            public int getStatus()
            { return statusCallback.getStatus(); }
          });
        }
        // 反映済または非反映済の場合はそのまま報告
        else {
          // The body passed here does not matter, since statusCallback builds its own.
          statusCallback.onSuccess(200, new HttpHeader[0], StringUtil.EMPTY_JSON_BYTES);
        }

      }
    });



  }
  
  /**
   * 指定したIDのユーザーにプッシュ通知を送信します。IDは1000件まで指定できます。
   * 
   * @param recipientIds 送信先IDの配列
   * @param message 通知する本文
   * @param extras 通知に追加する情報（JSON文字列）
   * @param callback 結果を伝えるコールバック
   */
  public static void sendToIds(int[] recipientIds, String message, Integer timeToLive, String category, Integer badge,
      String sound, String messageTitle, String collapsekey, String largeIconName, String largeIconUrl, String smallIconName, String extras,
      ResponseListener callback)
  {
    try {
      // An array that fails validation is rejected before the recipient count is checked.
      Validator.checkIntArray(recipientIds);
    } catch (IllegalArgumentException e) {
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_PARAMETER, null);
      return;
    }

    // Exactly 1000 IDs are allowed; 1001 gives TOO_MANY_RECIPIENTS.
    if (recipientIds.length > 1000) {
      ErrorSender.sendErrorCode(callback, ErrorCode.TOO_MANY_RECIPIENTS, null);
      return;
    }

    // Example: {3, 14, 15} becomes "3,14,15" and goes into recipient_id, just as "@friends" and
    // "@all" do for the other two send methods.
    StringBuilder ids = new StringBuilder();
    for (int i = 0; i < recipientIds.length; i++) {
      if (i > 0) {
        ids.append(',');
      }
      ids.append(recipientIds[i]);
    }

    sendMessage(ids.toString(), message, timeToLive, category, badge, sound, messageTitle, collapsekey, largeIconName, largeIconUrl, smallIconName, extras, callback);
  }

  public static void sendToFriends(String message, Integer timeToLive, String category, Integer badge,
      String sound, String messageTitle, String collapsekey, String largeIconName, String largeIconUrl, String smallIconName, String extras,
      ResponseListener callback)
  {
    sendMessage("@friends", message, timeToLive, category, badge, sound, messageTitle, collapsekey, largeIconName, largeIconUrl, smallIconName, extras, callback);
  }

  public static void sendToAll(String message, Integer timeToLive, String category, Integer badge,
      String sound, String messageTitle, String collapsekey, String largeIconName, String largeIconUrl, String smallIconName, String extras,
      ResponseListener callback)
  {
    sendMessage("@all", message, timeToLive, category, badge, sound, messageTitle, collapsekey, largeIconName, largeIconUrl, smallIconName, extras, callback);
  }

  private static void sendMessage(String recipientId, String message, Integer timeToLive, String category, Integer badge,
      String sound, String messageTitle, String collapsekey, String largeIconName, String largeIconUrl, String smallIconName, String extras,
      ResponseListener callback)
  {
    if (SakashoSystem.dependsOnRalnevan()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.RALNEVAN_UNSUPPORTED, null);
      return;
    }

    if (!GcmRegistrar.checkPlayServices()) {
      ErrorSender.sendErrorCode(callback, ErrorCode.PLAY_SERVICES_UNAVAILABLE, null);
      return;
    }
    
    JSONObject data = null;

    try {
      // A null or empty extras string adds no "extras" key. A non-empty one must parse as a JSON
      // object; otherwise the JSONException below reports INVALID_PARAMETER and nothing is sent.
      if (extras != null && 0 < extras.length()) {
        data = new JSONObject(extras);
      }

      JSONObject json = new JSONObject();
      json.put("recipient_id", recipientId);

      // Always put, but org.json's put removes the key when given null, so a null message leaves
      // "message" out.
      json.put("message", message);

      // timeToLive, category and badge are sent whenever they are non-null, even an empty
      // category. The remaining strings must also be non-empty to be sent.
      if (timeToLive != null) json.put("time_to_live", timeToLive);
      if (data != null) json.put("extras", data);
      if (category != null) json.put("category", category);
      if (badge != null) json.put("badge", badge);
      if (sound != null && 0 < sound.length()) json.put("sound", sound);
      if (messageTitle != null && 0 < messageTitle.length()) json.put("message_title", messageTitle);
      if (collapsekey != null && 0 < collapsekey.length()) json.put("collapse_key", collapsekey);
      if (largeIconUrl != null && 0 < largeIconUrl.length()) json.put("large_icon_url", largeIconUrl);
      if (largeIconName != null && 0 < largeIconName.length()) json.put("large_icon_name", largeIconName);
      if (smallIconName != null && 0 < smallIconName.length()) json.put("small_icon_name", smallIconName);

      String bodyString = json.toString();

      new SakashoRequest()
          .setApiPath("/v1/push_notification")
          .setRequestBody(new CookedRequestBody(bodyString))
          .setHttpMethod(1)
          .send(new CookedResponseDelegate(callback));
    } catch (JSONException e) {
      // Covers both a failed parse of extras and a failed put, and in either case no request is
      // sent.
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_PARAMETER, null);
    }
  }

  /**
   * プッシュ通知の登録情報がすべて保存されているかを判別します。
   * @param deviceToken 判別に使う値
   */
  public static boolean isRegistered(String deviceToken)
  {
    // The argument is used as the appId under which the sender ID, push flag and server version
    // are looked up.
    return GcmRegistrar.isRegisteredFor(deviceToken);
  }
}
