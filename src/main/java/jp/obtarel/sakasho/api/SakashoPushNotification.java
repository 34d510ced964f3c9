/*
 * Static entry points for push notifications: registering a listener, forwarding launch intents,
 * device and status calls, and sending a payload to chosen players, friends or everyone. Most
 * request methods draw a call id from the core SakashoSystem and build an ApiCallRequest holding
 * the callbacks and that id. They hand it to PushApi and return a SakashoAPICallContext with the
 * same id. The three send methods share one shape: a null payload is answered with
 * INVALID_ARGUMENT through ErrorSender, otherwise each payload getter becomes a separate PushApi
 * argument.
 */
package jp.obtarel.sakasho.api;

import android.content.Context;
import android.content.Intent;

import unnamed.ApiCallRequest;
import unnamed.ErrorCode;
import unnamed.ErrorSender;
import unnamed.PushApi;
import unnamed.PushListenerAdapter;

public class SakashoPushNotification
{
  private SakashoPushNotification()
  {
  }

  /**
   * Registers a PushListenerAdapter built around the listener with PushApi, rather than the
   * listener itself.
   */
  public static void setListener(PushNotificationListener listener)
  {
    PushApi.setListener(new PushListenerAdapter(listener));
  }

  /**
   * Passes the intent straight to PushApi.forwardIntent; nothing is read from it here.
   */
  public static void onNewIntent(Intent launchIntent)
  {
    PushApi.forwardIntent(launchIntent);
  }

  /**
   * Issues PushApi.createPushDevice with a fresh call id and returns its context.
   */
  public static SakashoAPICallContext blockPushNotifications(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    PushApi.createPushDevice(new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Unlike the other requests this uses the fixed call id 0 and returns nothing, so the caller
   * gets no context to hold for this call.
   */
  public static void acceptPushNotifications(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    PushApi.enableNotifications(new ApiCallRequest(onSuccess, onError, 0));
  }

  public static SakashoAPICallContext getPushNotificationStatus(SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    PushApi.getNotificationStatus(new ApiCallRequest(onSuccess, onError, callId));
    return context;
  }

  /**
   * Payload fields from the message through the extras go to PushApi.sendToIds with the target
   * ids; only the payload is checked for null, and the id array is passed as given.
   */
  public static SakashoAPICallContext sendPushNotification(int[] targetPlayerIds, SakashoPushNotificationPayload payload, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    ApiCallRequest request = new ApiCallRequest(onSuccess, onError, callId);
    if (payload == null) {
      ErrorSender.sendErrorCode(request, ErrorCode.INVALID_ARGUMENT, null);
    } else {
      PushApi.sendToIds(targetPlayerIds, payload.getMessage(), payload.getTimeToLive(), payload.getIOSCategory(), payload.getIOSBadgeNumber(), payload.getIOSSoundPath(), payload.getAndroidMessageTitle(), payload.getAndroidCollapseKey(), payload.getAndroidLargeIconName(), payload.getAndroidLargeIconUrl(), payload.getAndroidSmallIconName(), payload.getExtras(), request);
    }
    return context;
  }

  /**
   * Same shape as sendPushNotification without target ids, routed to PushApi.sendToFriends.
   */
  public static SakashoAPICallContext sendPushNotificationToFriends(SakashoPushNotificationPayload payload, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    ApiCallRequest request = new ApiCallRequest(onSuccess, onError, callId);
    if (payload == null) {
      ErrorSender.sendErrorCode(request, ErrorCode.INVALID_ARGUMENT, null);
    } else {
      PushApi.sendToFriends(payload.getMessage(), payload.getTimeToLive(), payload.getIOSCategory(), payload.getIOSBadgeNumber(), payload.getIOSSoundPath(), payload.getAndroidMessageTitle(), payload.getAndroidCollapseKey(), payload.getAndroidLargeIconName(), payload.getAndroidLargeIconUrl(), payload.getAndroidSmallIconName(), payload.getExtras(), request);
    }
    return context;
  }

  /**
   * Same shape again, routed to PushApi.sendToAll.
   */
  public static SakashoAPICallContext sendPushNotificationToAllUsers(SakashoPushNotificationPayload payload, SakashoSystem.OnSuccess onSuccess, SakashoSystem.OnError onError)
  {
    int callId = jp.obtarel.sakasho.core.SakashoSystem.nextCallId();
    SakashoAPICallContext context = new SakashoAPICallContext(callId);
    ApiCallRequest request = new ApiCallRequest(onSuccess, onError, callId);
    if (payload == null) {
      ErrorSender.sendErrorCode(request, ErrorCode.INVALID_ARGUMENT, null);
    } else {
      PushApi.sendToAll(payload.getMessage(), payload.getTimeToLive(), payload.getIOSCategory(), payload.getIOSBadgeNumber(), payload.getIOSSoundPath(), payload.getAndroidMessageTitle(), payload.getAndroidCollapseKey(), payload.getAndroidLargeIconName(), payload.getAndroidLargeIconUrl(), payload.getAndroidSmallIconName(), payload.getExtras(), request);
    }
    return context;
  }

  /**
   * Only calls PushApi.initialize; it takes no callbacks and returns no context.
   */
  public static void registerPushNotificationSettings()
  {
    PushApi.initialize();
  }

  /**
   * Callbacks for setListener; each receives the payload, and the two received methods also get an
   * Android Context.
   */
  public interface PushNotificationListener
  {
    void onForegroundReceived(Context context, SakashoPushNotificationPayload payload);

    void onBackgroundReceived(Context context, SakashoPushNotificationPayload payload);

    void onNewIntent(SakashoPushNotificationPayload payload);
  }
}
