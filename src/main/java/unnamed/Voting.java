/*
 * Static helpers for the voting endpoints under /v1/voting. Each method first checks its string
 * keys with Validator. A rejected key is reported as INVALID_ARGUMENT through ErrorSender and
 * nothing is sent. Otherwise the method builds a path with query parameters, or a JSON body in the
 * case of vote, and sends it with SakashoRequest. The response reaches the listener through
 * CookedResponseDelegate. vote is the only method that sets an HTTP method and a body.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class Voting {
  private static final String TAG = Voting.class.getSimpleName();

  /**
   * Private and empty, so the class is used only through its static methods.
   */
  private Voting() {
  }

  public static void fetchSchedules(final ResponseListener callback) {
    StringBuilder path = new StringBuilder();
    path.append("/v1/voting/schedules");
    SakashoRequest request = new SakashoRequest().setApiPath(path.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  public static void fetchSchedulesByKeys(String[] keys, final ResponseListener callback) {
    String param;
    try {
      Validator.checkStrings(keys);
    } catch (IllegalArgumentException e) {
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // Keys are joined with commas into one query value, so {"a","b"} gives unique_keys=a,b when
    // neither needs escaping.
    param = EncodingUtil.joinUrlEncoded(keys, ",");
    SakashoRequest request = new SakashoRequest().setApiPath("/v1/voting/schedules?unique_keys=" + param);
    request.send(new CookedResponseDelegate(callback));
  }

  public static void fetchCounts(String uniqueKey, int fromDatetimeUnixtime, int toDatetimeUnixtime, ResponseListener callback) {
    try {
      Validator.checkString(uniqueKey);
    } catch (IllegalArgumentException e) {
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    StringBuilder path = new StringBuilder();
    path.append("/v1/voting/counts");
    // The key is URL-encoded. The two time bounds are passed as given, with no check that from
    // comes before to.
    path.append("?unique_key=").append(EncodingUtil.urlEncode(uniqueKey));
    path.append("&from_datetime_unixtime=").append(fromDatetimeUnixtime);
    path.append("&to_datetime_unixtime=").append(toDatetimeUnixtime);
    SakashoRequest request = new SakashoRequest().setApiPath(path.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  public static void vote(String uniqueKey, String boxKey, int currencyId, int numOfVotes, ResponseListener callback) {
    try {
      Validator.checkString(uniqueKey);
      Validator.checkString(boxKey);
    } catch (IllegalArgumentException e) {
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    JSONObject param = new JSONObject();
    try {
      param.put("unique_key", uniqueKey);
      param.put("box_key", boxKey);
      param.put("currency_id", currencyId);
      param.put("num_of_votes", numOfVotes);
    } catch (JSONException e) {
      // Unlike every other failure here, this one is thrown to the caller rather than sent to the
      // listener.
      throw new RuntimeException("System error", e);
    }
    StringBuilder path = new StringBuilder();
    path.append("/v1/voting/vote");
    // The JSON body is sent with HTTP method 1, the same method CurrencyPurchase.purchase uses.
    SakashoRequest request = new SakashoRequest().setApiPath(path.toString()).setHttpMethod(1).setRequestBody(new CookedRequestBody(param.toString()));
    request.send(new CookedResponseDelegate(callback));
  }

  public static void fetchMyCounts(String uniqueKey, ResponseListener callback) {
    try {
      Validator.checkString(uniqueKey);
    } catch (IllegalArgumentException e) {
      ErrorSender.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    StringBuilder path = new StringBuilder();
    path.append("/v1/voting/me/counts");
    // Only the key is sent; unlike fetchCounts, there is no time range.
    path.append("?unique_key=").append(EncodingUtil.urlEncode(uniqueKey));
    SakashoRequest request = new SakashoRequest().setApiPath(path.toString());
    request.send(new CookedResponseDelegate(callback));
  }
}
