/*
 * Sends one virtual-currency purchase to the server for a fixed product id, quantity, currency id
 * and listener. purchase() posts a JSON body with the three ids to /v2/virtual_currency.
 * purchaseWithPlayerData() first checks the id strings and parses the saved data. It then sends
 * the same fields plus that data to a path built from those ids. Any failure before sending goes
 * to the listener instead of being thrown, and the server response reaches it through
 * CookedResponseDelegate. PaymentManager creates one instance per purchase for currency ids of 100
 * or more.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyPurchase {
    private static String TAG;
    private final ResponseListener callback;
    /**
     * Sent to the server as client_virtual_currency_id, not as currency_id.
     */
    private final int currencyId;
    private final int productId;
    private final int quantity;

    static {
        TAG = CurrencyPurchase.class.getSimpleName();
    }

    public CurrencyPurchase(int productId, int quantity, int currencyId, ResponseListener callback) {
        this.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
        this.currencyId = currencyId;
    }

    public final void purchase() {
        String TAG = CurrencyPurchase.TAG;
        SakashoSystem.debugLog(new StringBuilder("currencyPurchase(").append(this.productId).append(", ").append(this.quantity).append(", ").append(this.currencyId).append(")"));
        JSONObject params = new JSONObject();
        try {
            params.put("product_id", this.productId);
            params.put("quantity", this.quantity);
            params.put("client_virtual_currency_id", this.currencyId);
            // The request is built only after every put has succeeded, so a JSON failure sends
            // nothing and reports the exception message instead.
            new SakashoRequest().setApiPath("/v2/virtual_currency").setHttpMethod(1).setRequestBody(new CookedRequestBody(params.toString())).send(new CookedResponseDelegate(this.callback));
        } catch (JSONException e) {
            ErrorSender.sendError(this.callback, e.getMessage());
        }
    }

    public final void purchaseWithPlayerData(String[] serverRoleAndUids, String playerSavedData, boolean useFallback) {
        try {
            // Any rejected string ends the call with INVALID_ARGUMENT before anything is parsed or
            // sent.
            Validator.checkStrings(serverRoleAndUids);
        } catch (IllegalArgumentException e3) {
            ErrorSender.sendErrorCode(this.callback, ErrorCode.INVALID_ARGUMENT, null);
            return;
        }
        String TAG = CurrencyPurchase.TAG;
        SakashoSystem.debugLog(new StringBuilder("currencyPurchase(").append(this.productId).append(", ").append(this.quantity).append(", ").append(this.currencyId).append(")"));
        JSONObject playerSaveData;
        try {
            // playerSavedData must be the text of a JSON object; anything else, such as a bare
            // array, ends the call with INVALID_JSON.
            playerSaveData = new JSONObject(playerSavedData);
        } catch (JSONException e2) {
            ErrorSender.sendErrorCode(this.callback, ErrorCode.INVALID_JSON, null);
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("product_id", this.productId);
            params.put("quantity", this.quantity);
            params.put("client_virtual_currency_id", this.currencyId);
            // The parsed object is nested as a JSON object, not embedded as a quoted string.
            params.put("player_saved_data", playerSaveData);
        } catch (JSONException e) {
            ErrorSender.sendError(this.callback, e.getMessage());
            return;
        }
        // The ids become one path segment joined with commas, so {"a","b"} gives
        // /v2/virtual_currency/a,b when neither needs escaping.
        StringBuilder url = new StringBuilder().append("/v2/virtual_currency/").append(EncodingUtil.joinUrlEncoded(serverRoleAndUids, ","));
        // This query flag is appended on every call, whatever useFallback is.
        url.append("?dont_delete=true");
        // useFallback picks HTTP method 1, the same one purchase() uses; otherwise method 4 is
        // sent.
        new SakashoRequest().setApiPath(url.toString()).setHttpMethod(useFallback ? 1 : 4).setRequestBody(new CookedRequestBody(params.toString())).send(new CookedResponseDelegate(this.callback));
    }
}
