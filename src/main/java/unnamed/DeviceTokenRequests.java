/*
 * Sends the device token to the server and withdraws it again. Each method validates the token
 * first; a bad one is reported through ErrorSender with INVALID_DEVICE_TOKEN, and no request is
 * made. Otherwise each method builds one SakashoRequest, and the reply reaches the caller's
 * listener through a CookedResponseDelegate. Registering sends the token in a JSON body under
 * "device_token" at a fixed path. Unregistering sends no body and puts the URL-encoded token as
 * the last path segment.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceTokenRequests
{
  /**
   * デバイストークンを設定します。
   * @param deviceToken 設定したいデバイストークン
   * @param callback HTTPプロトコルの結果を伝えるコールバック
   */
  public static void registerDeviceToken(
      String deviceToken, ResponseListener callback)
  {
    try {
      Validator.checkString(deviceToken);
    } catch (IllegalArgumentException e) {
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_DEVICE_TOKEN, null);
      return;
    }
    
    StringBuilder sb = new StringBuilder();
    sb.append("/v1/push_notification/device_token");
    
    JSONObject object = new JSONObject();
    try {
      object.put("device_token", deviceToken);
    } catch (JSONException e) {
      ErrorSender.sendError(callback, "Can't make JSON.");
      return;
    }
    
    new SakashoRequest()
      .setApiPath(sb.toString())
      .setHttpMethod(1)
      .setRequestBody(new CookedRequestBody(object.toString()))
      .send(new CookedResponseDelegate(callback));
  }
  
  /**
   * デバイストークンの登録を解除します。
   * @param deviceToken 解除したいデバイストークン
   * @param callback HTTPプロトコルの結果を伝えるコールバック
   */
  public static void unregisterDeviceToken(
      String deviceToken, ResponseListener callback)
  {
    try{
      Validator.checkString(deviceToken);
    } catch (IllegalArgumentException e) {
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_DEVICE_TOKEN, null);
      return;
    }
    
    StringBuilder sb = new StringBuilder();
    // The token is URL-encoded because it becomes a path segment. Characters such as '/' or '?' in
    // it would otherwise change the path or start a query.
    sb.append("/v1/push_notification/device_token/")
      .append(EncodingUtil.urlEncode(deviceToken));
    
    new SakashoRequest()
      .setApiPath(sb.toString())
      .setHttpMethod(3)
      .send(new CookedResponseDelegate(callback));
  }
}
