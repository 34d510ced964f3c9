/*
 * Static entry point for store payments, built around one shared instance that owns a
 * BillingHelper. init creates that instance and resets PurchaseFlow. It must run before
 * ensureInitialized, getHelper, currency-2 product queries and purchases, recovery, or a response
 * handled by the public-key listener, since all of these read instance.helper. ensureInitialized
 * runs billing setup on a SakashoSystem task and records success in initialized. Product and
 * purchase calls route by currency id and by SakashoSystem.dependsOnRalnevan(): currency 1 only
 * there, 2 through store billing, 100 and up through CurrencyPurchase. The remaining methods build
 * box, balance and quantity paths and send them with SakashoRequest.
 */
package unnamed;

import android.content.Context;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
  static String TAG = PaymentManager.class.getSimpleName();

  /**
   * Set to true only when billing setup succeeds, and set back only by replacing the instance.
   */
  boolean initialized;
  BillingHelper helper;
  /**
   * Null before init and after dispose; most static methods dereference it without a check.
   */
  static PaymentManager instance;

  /**
   * Private, so the only way to get an instance is init.
   */
  private PaymentManager(Context context) {
    SakashoSystem.isLogEnabled();
    helper = new BillingHelper(context);
  }

  /**
   * Does nothing without an instance. Otherwise it releases and drops the helper and clears
   * instance, so init must run again before any call that reads it.
   */
  public static void dispose() {
    if (instance != null) {
      PaymentManager manager = instance;
      SakashoSystem.isLogEnabled();
      if (manager.helper != null) {
        manager.helper.dispose();
        manager.helper = null;
      }
      instance = null;
    }
  }

  /**
   * Returns null when SakashoSystem.dependsOnRalnevan() is true, so callers must accept a null
   * handler. Otherwise the handler writes the key into the current instance's helper, so an
   * instance must exist when the response arrives.
   */
  public static JsonResponseHandlers.JsonHandler createPublicKeyListener() {
    JsonResponseHandlers.JsonHandler onAppDetailsGot;
    if (SakashoSystem.dependsOnRalnevan()) {
      onAppDetailsGot = null;
    } else {
      onAppDetailsGot = new JsonResponseHandlers.JsonHandler() {
        @Override
        public final void onResult(JSONObject json) throws JSONException {
          String base64PublicKey = JsonUtil.getStringOrNull(json, "android_game_base64_encoded_public_key");
          SakashoSystem.isLogEnabled();
          String TAG = PaymentManager.TAG;
          new StringBuilder("Get app public key :").append(base64PublicKey);
          // The shared instance is read when the response arrives, not when the handler is built,
          // so the key goes to whichever instance exists then.
          instance.helper.setPublicKey(base64PublicKey);
        }
      };
    }
    return onAppDetailsGot;
  }

  /**
   * Each call resets PurchaseFlow and installs a new instance with initialized false, so setup has
   * to run again. The result is always true.
   */
  public static boolean init(Context context) {
    PurchaseFlow.reset();
    instance = new PaymentManager(context);
    return true;
  }

  /**
   * Once setup has succeeded, the callback gets status 200, no headers and an empty JSON body
   * right away. Otherwise setup runs as a SakashoSystem task and the callback is answered from the
   * setup result. A failed setup leaves initialized false, so the next call tries again.
   */
  public static void ensureInitialized(final ResponseCallback callback) {
    PaymentManager manager = PaymentManager.instance;
    if (manager.initialized) {
      if (callback != null) {
        callback.onSuccess(200, new HttpHeader[0], StringUtil.EMPTY_JSON_BYTES);
      }
    } else {
      SakashoSystem.isLogEnabled();

      SakashoSystem.execute(new Runnable() {
        @Override
        public final void run() {
          // Debug logging of the helper follows SakashoSystem.isDebugBuild() before setup starts.
          manager.helper.enableDebugLogging(SakashoSystem.isDebugBuild());
          manager.helper.startSetup(new BillingConnection.SetupListener() {
            @Override
            public final void onSetupFinished(BillingSetupResult result) {
              SakashoSystem.isLogEnabled();
              if (result.isSuccess()) {
                manager.initialized = true;
                if (callback != null) {
                  callback.onSuccess(200, new HttpHeader[0], StringUtil.EMPTY_JSON_BYTES);
                }
              } else {
                SakashoSystem.isLogEnabled();
                new StringBuilder("Problem setting up in-app billing: ").append(result);
                CallbackUtil.sendErrorCode(callback, ErrorCode.BILLING_SETUP_FAILED, "Failed to setup IAB: " + result);
              }
            }
          });
        }
      });
    }
  }

  static BillingHelper getHelper() {
    return instance.helper;
  }

  /**
   * currencyId 0 is rejected first. On Ralnevan only currency 1 is served, from the v1 endpoint.
   * Elsewhere 1 and 3 are refused and every other id uses the v2 endpoint.
   */
  public static void fetchProducts(int currencyId, Integer label, int productType,
      String masterGroupName, int page, int ipp, ResponseCallback callback) {
    if (currencyId == 0) {
      CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, "currencyId not specified");
    } else {
      if (SakashoSystem.dependsOnRalnevan()) {
        if (currencyId != 1) {
          CallbackUtil.sendErrorCode(callback, ErrorCode.PLATFORM_NOT_SUPPORTED, null);
        } else {
          // For example, label null, productType 1, page 1 and ipp 20 give
          // /v1/payment/products?page=1&ipp=20&lot=true.
          StringBuilder url = new StringBuilder().append("/v1/payment/").append("products");
          url.append("?page=").append(page);
          url.append("&ipp=").append(ipp);
          if (label != null) {
            url.append("&label=").append(label);
          }
          // The Ralnevan endpoint takes only product types 0 and 1, as a lot flag. Any other type
          // fails before a request is sent.
          switch (productType) {
            case 0:
              url.append("&lot=false");
              break;
            case 1:
              url.append("&lot=true");
              break;
            default:
              CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, "Unsupported productType: " + productType);
              return;
          }
          new SakashoRequest().setApiPath(url.toString()).send(new CookedResponseDelegate(callback));
        }
      } else if (currencyId == 1) {
        CallbackUtil.sendErrorCode(callback, ErrorCode.PLATFORM_NOT_SUPPORTED, null);
      } else if (currencyId == 3) {
        CallbackUtil.sendErrorCode(callback, ErrorCode.CURRENCY_NOT_SUPPORTED, null);
      } else {
        // For example, currency 2, page 1, ipp 10 and productType 0 give
        // /v2/payment/products?page=1&ipp=10&currency_id=3&type=0.
        StringBuilder url = new StringBuilder().append("/v2/payment/").append("products");
        url.append("?page=").append(page);
        url.append("&ipp=").append(ipp);
        // currency 2 is listed on the server under currency id 3
        url.append("&currency_id=").append(currencyId == 2 ? 3 : currencyId);
        if (label != null) {
          url.append("&label=").append(label);
        }
        // A group name is only allowed with type 3. Type 3 in turn demands a name that passes
        // IdValidator.checkString, and the name is URL-encoded into the query.
        if (masterGroupName != null && productType != 3) {
          CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT,
              "Unsupported productType with masterGroupName: " + productType);
        } else {
          switch (productType) {
            case 0:
            case 1:
            case 2:
              url.append("&type=").append(productType);
              break;
            case 3:
              try {
                IdValidator.checkString(masterGroupName);
              } catch (IllegalArgumentException e) {
                CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, "masterGroupName required");
                return;
              }
              url.append("&type=").append(productType).append("&master_group_name=")
                  .append(ParamFormatter.urlEncode(masterGroupName));
              break;
            default:
              CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, "Unsupported productType: " + productType);
              return;
          }
          // Store-billing products go through BillingHelper.queryProducts with a
          // ProductsResponseDelegate; every other currency is a plain server request.
          if (currencyId == 2) {
            PaymentManager manager = PaymentManager.instance;
            BillingHelper helper = manager.helper;
            BillingHelper.queryProducts(url.toString(), new ProductsResponseDelegate(callback));
          } else {
            new SakashoRequest().setApiPath(url.toString()).send(new CookedResponseDelegate(callback));
          }
        }
      }
    }
  }

  /**
   * Routing runs inside a SakashoSystem task, so errors also reach the callback from that task.
   * Off Ralnevan, 1 is refused and 2 needs quantity exactly 1. Id 3 and any id below 100,
   * including 0 and negatives, give CURRENCY_NOT_SUPPORTED, so 50 fails and 150 reaches
   * CurrencyPurchase.
   */
  public static void purchase(int productId, int quantity, int currencyId, ResponseCallback callback) {
    SakashoSystem.execute(new Runnable() {
      @Override
      public final void run() {
        if (SakashoSystem.dependsOnRalnevan()) {
          if (currencyId != 1) {
            CallbackUtil.sendErrorCode(callback, ErrorCode.PLATFORM_NOT_SUPPORTED, null);
          } else {
            new LotPurchase(productId, quantity, callback).purchase();
          }
        } else if (currencyId == 1) {
          CallbackUtil.sendErrorCode(callback, ErrorCode.PLATFORM_NOT_SUPPORTED, null);
        } else if (currencyId == 2) {
          if (quantity != 1) {
            CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
          } else {
            // Reads the shared helper, so init must have run. Only PurchaseFlow decides whether
            // setup must have finished.
            PurchaseFlow.startPurchase(PaymentManager.instance.helper, productId, quantity, callback);
          }
        } else if (currencyId == 3 || currencyId < 100) {
          CallbackUtil.sendErrorCode(callback, ErrorCode.CURRENCY_NOT_SUPPORTED, null);
        } else {
          new CurrencyPurchase(productId, quantity, currencyId, callback).purchase();
        }
      }
    });
  }

  /**
   * Only ids of 100 and up are served, off Ralnevan only. Lower ids give INVALID_ARGUMENT here,
   * where purchase gives CURRENCY_NOT_SUPPORTED. args goes to CurrencyPurchase as the server role
   * and uid strings.
   */
  public static void purchaseWithPlayerData(final int productId, final int quantity, final int currencyId, final String[] args, final String playerSavedData, final boolean useFallback, final ResponseCallback callback) {
    SakashoSystem.execute(new Runnable() {
      @Override
      public final void run() {
        if (SakashoSystem.dependsOnRalnevan()) {
          CallbackUtil.sendErrorCode(callback, ErrorCode.PLATFORM_NOT_SUPPORTED, null);
        } else if (currencyId >= 100) {
          new CurrencyPurchase(productId, quantity, currencyId, callback).purchaseWithPlayerData(args, playerSavedData, useFallback);
        } else {
          CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
        }
      }
    });
  }

  public static void fetchBoughtQuantities(int[] groupIds, ResponseCallback callback) {
    try {
      IdValidator.checkIntArray(groupIds);
    } catch (IllegalArgumentException e) {
      CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    StringBuilder url = new StringBuilder().append("/v2/payment/").append("products_bought_quantity_by_group");
    // Ids become one comma-joined path segment, so {4, 9} gives
    // /v2/payment/products_bought_quantity_by_group/4,9.
    url.append("/").append(StringUtil.joinInts(groupIds, ","));
    new SakashoRequest().setApiPath(url.toString()).send(new CookedResponseDelegate(callback));
  }

  public static void fetchLotBoxMaster(int lotProductId, int round, ResponseCallback callback) {
    // Neither argument is checked, so id 12 and round 2 give
    // /v1/payment/lot_products/12/box_master?round=2.
    StringBuilder url = new StringBuilder().append("/v1/payment/").append("lot_products/").append(lotProductId);
    url.append("/box_master");
    url.append("?round=").append(round);
    new SakashoRequest().setApiPath(url.toString()).send(new CookedResponseDelegate(callback));
  }

  public static void fetchPlayerBox(int lotProductId, ResponseCallback callback) {
    StringBuilder url = new StringBuilder().append("/v1/payment/").append("lot_products/").append(lotProductId);
    url.append("/player_box");
    new SakashoRequest().setApiPath(url.toString()).send(new CookedResponseDelegate(callback));
  }

  public static void upgradePlayerBox(int lotProductId, ResponseCallback callback) {
    StringBuilder url = new StringBuilder().append("/v1/payment/").append("lot_products/").append(lotProductId);
    url.append("/player_box/upgrade");
    // The upgrade sets HTTP method 2, while the two box fetches above keep the request default.
    new SakashoRequest().setApiPath(url.toString()).setHttpMethod(2).send(new CookedResponseDelegate(callback));
  }

  public static void fetchVirtualCurrencyBalances(int[] currencyIds, ResponseCallback callback) {
    try {
      IdValidator.checkIntArray(currencyIds);
    } catch (IllegalArgumentException e) {
      CallbackUtil.sendErrorCode(callback, ErrorCode.INVALID_ARGUMENT, null);
      return;
    }
    // Each checked id is appended after the trailing slash with commas between, so {101, 102}
    // gives /v2/virtual_currency/balances/101,102.
    StringBuilder url = new StringBuilder().append("/v2/virtual_currency/balances/");
    for (int i = 0; i < currencyIds.length; i++) {
      if (i > 0) {
        url.append(',');
      }
      url.append(currencyIds[i]);
    }
    new SakashoRequest().setApiPath(url.toString()).send(new CookedResponseDelegate(callback));
  }

  public static void recover(ResponseCallback callback) {
    runRecoveryProcess(false, false, callback);
  }

  public static void recoverFull(ResponseCallback callback) {
    runRecoveryProcess(true, false, callback);
  }

  /**
   * The three entry points differ only in the flags: recover sets neither, recoverFull sets
   * fullRecovery and recoverWithLabel sets useLabel, so no public call sets both.
   */
  public static void recoverWithLabel(ResponseCallback callback) {
    runRecoveryProcess(false, true, callback);
  }

  /**
   * Requests the product list with currency 99 for full recovery or 98 otherwise, productType 1,
   * page 1, ipp 0, and label 1 only when useLabel is set. On Ralnevan, fetchProducts refuses any
   * currency other than 1, so recovery fails there with PLATFORM_NOT_SUPPORTED.
   */
  private static void runRecoveryProcess(final boolean fullRecovery,
                                         final boolean useLabel, final ResponseCallback callback) {
    SakashoSystem.isLogEnabled();
    String TAG = PaymentManager.TAG;
    new StringBuilder("runRecoveryProcess(").append(fullRecovery).append(", ").append(useLabel).append(")");
    // the product list is fetched first; recovery runs once it has arrived
    fetchProducts(fullRecovery ? 99 : 98,
        useLabel ? Integer.valueOf(1) : null, 1, null, 1, 0, new ResponseCallback() {
          @Override
          public final void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
            // The product response body is ignored; its success only starts
            // PurchaseFlow.runRecovery as a new SakashoSystem task, which needs the shared
            // instance.
            SakashoSystem.execute(new Runnable() {
              @Override
              public final void run() {
                PurchaseFlow.runRecovery(PaymentManager.instance.helper, fullRecovery, callback);
              }
            });
          }

          @Override
          public final void onFailure(int statusCode, String message, byte[] body) {
            // A failed product fetch is passed on unchanged and recovery does not start; with no
            // callback it is dropped.
            if (callback != null) {
              callback.onFailure(statusCode, message, body);
            }
          }

          @Override
          public final int getStatus() {
            // Reports 0 when there is no caller callback to ask.
            return callback != null ? callback.getStatus() : 0;
          }
        });
  }

  public static boolean isSignatureValid(String signedData) {
    // Always true on Ralnevan; no signature is checked there.
    return SakashoSystem.dependsOnRalnevan() ? true : BillingHelper.verifySignature(signedData);
  }
}
