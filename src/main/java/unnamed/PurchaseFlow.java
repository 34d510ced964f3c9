/*
 * Drives an in-app purchase against a game server and the platform billing library, and also
 * recovers purchases left unfinished. start2 takes a single class-wide lock, reads the server's
 * product record, fetches a public key, queries the platform price, saves a local transaction,
 * creates it on the server and then opens a purchasing activity. continuePurchaseFlow2, called
 * with that activity, launches the platform purchase, and closeTransaction closes the result on
 * the server and consumes it. runRecoveryProcess2 takes the same lock with no current flow,
 * matches pending local transactions against the platform inventory and runs a chain of recovery
 * tasks. The handlers that end a flow call releaseFlow, so a new one can begin.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one purchase attempt: the billing client, the transaction record filled in step by step,
 * the requested quantity and the listener for the final result. The static fields hold the single
 * active attempt shared by all callers.
 */
class PurchaseFlow {
	static String TAG = PurchaseFlow.class.getSimpleName();

	BillingClient billing;
	/**
	 * Filled in as the flow advances. productId is set at construction and platformProductId comes
	 * from the product response. The price fields come from the platform query and transactionId
	 * from the create response. status is 1 before the create request and 0 on cancel.
	 */
	final BillingClient.Transaction transaction = new BillingClient.Transaction();
	final int quantity;
	final ResponseListener callback;

	/**
	 * Class-wide lock, true from tryBeginFlow until releaseFlow or reset; a second start2 or
	 * runRecoveryProcess2 while it is set is answered with BUSY.
	 */
	private static boolean flowActive;
	/**
	 * Cleared whenever a flow begins and set by the first tryBeginRecovery after that; start2's
	 * watchdog thread uses it to tell whether recovery was claimed elsewhere.
	 */
	private static boolean recoveryActive;
	/**
	 * The purchase in progress, or null when idle or when runRecoveryProcess2 holds the lock; in
	 * that case continuePurchaseFlow2, hasPendingPurchase and handlePurchasingResult2 do nothing.
	 */
	private static PurchaseFlow currentFlow;
	/**
	 * Activity handed to continuePurchaseFlow2; releaseFlow finishes and clears it.
	 */
	private static Activity flowActivity;

	private PurchaseFlow(BillingClient billingClient, int productId,
			int quantity, ResponseListener callback) {
		this.billing = billingClient;
		this.transaction.productId = productId;
		this.quantity = quantity;
		this.callback = callback;
	}

	/**
	 * Clears the lock and current flow without finishing the stored activity and without touching
	 * recoveryActive, unlike releaseFlow.
	 */
	static void reset() {
		flowActive = false;
		currentFlow = null;
		flowActivity = null;
	}

	/**
	 * Runs steps 1 to 3 asynchronously, each inside the previous step's callback, and ends by
	 * opening the purchasing activity. The listener gets its result later, from
	 * continuePurchaseFlow2, from an error path or from the watchdog thread.
	 */
	public static void start2(final BillingClient billingClient,
			int productId, int quantity, final ResponseListener callback) {
		// Check ongoing process and make lock
		final PurchaseFlow flow = new PurchaseFlow(billingClient, productId,
				quantity, callback);
		// The flow is built before the lock is tried so that BUSY can go to its listener; a
		// refused flow is simply dropped.
		if (!tryBeginFlow(flow)) {
			ErrorSender.sendErrorCode(flow.callback, ErrorCode.BUSY, null);
			return;
		}
		SakashoSystem.h();

		// Step 1: Retrieve platform product ID
		String path = new StringBuilder().append("/v2/payment/product/")
				.append(flow.transaction.productId).append("?currency_id=3").toString();
		BillingClient.requestProductInfo(path, new ResponseListener() {
			public void onSuccess(int responseCode, HttpHeader[] headers, byte[] body) {
				String json = StringUtil.bytesToString(body);
				SakashoSystem.h();
				JSONObject jobj;
				try {
					jobj = new JSONObject(json).getJSONObject("product");
				} catch (JSONException e) {
					SakashoSystem.h();
					releaseFlow();
					ErrorSender.sendErrorCode(flow.callback, ErrorCode.PARSE_ERROR, null);
					return;
				}

				flow.transaction.platformProductId = JsonUtil.optStringOr(jobj, "platform_product_id", null);
				// A missing, empty or blank platform_product_id such as "  " ends the flow with
				// NO_PRODUCT_ID, since the platform query below needs it.
				if (flow.transaction.platformProductId == null || flow.transaction.platformProductId.trim().length() == 0) {
					releaseFlow();
					ErrorSender.sendErrorCode(flow.callback, ErrorCode.NO_PRODUCT_ID, null);
					return;
				}

				// The key response body is not read here; this callback only gates the next step,
				// which also needs a session on the billing client.
				PaymentManager.fetchPublicKey(new ResponseListener() {
					public void onSuccess(int responseCode, HttpHeader[] headers, byte[] body) {
						if (flow.billing.getSession() == null) {
							releaseFlow();
							ErrorSender.sendErrorCode(flow.callback, ErrorCode.NO_SESSION, null);
							return;
						}
						
						// Step 2: Query price
						SakashoSystem.h();
						ArrayList<String> skuList = new ArrayList<String>();
						skuList.add(flow.transaction.platformProductId);
						// Queries only this one SKU. The answer arrives later in the listener,
						// while the returned flag only tells whether the query could start,
						// checked below.
						boolean queryStarted = flow.billing.querySkuDetails(skuList, new BillingLib.SkuDetailsListener() {
							public void onSkuDetailsQueried(BillingResult result, Map<String, SkuDetails> skuDetailsMap) {
								SkuDetails skuDetail = null;
								// On failure skuDetail stays null and the price check below
								// decides the outcome.
								if (result.isFailure()) {
									SakashoSystem.h();
								} else {
									skuDetail = skuDetailsMap.get(flow.transaction.platformProductId);
								}

								SakashoSystem.h();
									
								int price = BillingClient.extractPrice(skuDetail);
								// A zero price stops here, before skuDetail's fields are read
								// below.
								if (price == 0) {
									releaseFlow();
									ErrorSender.sendErrorCode(flow.callback,
												ErrorCode.INTERNAL_ERROR,
												"Failed to get price: " + result);
									return;
								}
								
								flow.transaction.price = price;
								flow.transaction.priceAmountMicros = skuDetail.priceAmountMicros;
								flow.transaction.currencyCode = skuDetail.priceCurrencyCode;
								
								// Step 3: Call transaction/create
								SakashoSystem.h();
								// The create body carries product, quantity and platform price,
								// e.g.
								// {"product_id":42,"quantity":1,"price":120,"price_amount_micros":120000000,"currency_code":"JPY"}.
								JSONObject jobj = new JSONObject();
								try {
									jobj.put("product_id", flow.transaction.productId);
									jobj.put("quantity", flow.quantity);
									jobj.put("price", flow.transaction.price);
									jobj.put("price_amount_micros", flow.transaction.priceAmountMicros);
									jobj.put("currency_code", flow.transaction.currencyCode);
								} catch (JSONException e) {
									SakashoSystem.h();
									releaseFlow();
									ErrorSender.sendError(flow.callback, "Can't build json object: " + e.getMessage());
									return;
								}
								final String requestBody = jobj.toString();

								// The transaction is stored locally with status 1 before the
								// server call; if saving fails, nothing is sent and the flow ends
								// with SAVE_FAILED.
								flow.transaction.status = 1;
								if (!BillingClient.saveTransaction(false, flow.transaction)) {
									releaseFlow();
									ErrorSender.sendErrorCode(flow.callback,
												ErrorCode.SAVE_FAILED, null);
									return;
								}

								BillingClient.sendTransactionCreate(requestBody, new ResponseListener() {
									public void onSuccess(int statusCode, HttpHeader[] headers, byte[] body) {
										String json = StringUtil.bytesToString(body);
										SakashoSystem.h();
										String transactionId;
										try {
											JSONObject jobj = new JSONObject(json);
											transactionId = jobj.getString("transaction_id");
										} catch (JSONException e) {
											SakashoSystem.h();
											// Once the server may hold the transaction, errors go
											// through finishWithError, which also reports status 1
											// to the server before unlocking.
											flow.finishWithError(1, ErrorCode.PARSE_ERROR, null);
											return;
										}
										flow.transaction.transactionId = transactionId;

										// Stored again with the server's transaction id, which the
										// purchase payload and the later close request need.
										BillingClient.saveTransaction(true,
												flow.transaction);
										
										SakashoSystem.h();
										Activity context = SakashoSystem.e();
										Intent intent = new Intent(context.getApplicationContext(), SakashoIabPurchasingActivity.class);
										context.startActivity(intent);

										// Watchdog thread: it polls every 100 ms, for up to 5000
										// ms, until recovery is marked running. If
										// tryBeginRecovery still succeeds after that, nobody
										// claimed recovery, so the flow is released and TIMEOUT is
										// reported. If another caller holds the claim, the thread
										// does nothing. An interrupt only cuts one sleep short,
										// and polling goes on.
										Thread thread = new Thread(new Runnable() {

											@Override
											public void run() {
												SakashoSystem.h();
												final long startTime = System.currentTimeMillis();
												while (!isRecoveryRunning() && System.currentTimeMillis() - startTime < 5000) {
													try {
														Thread.sleep(100);
													} catch (InterruptedException e) {
													}	
												}
												boolean locked = tryBeginRecovery();
												if (locked) {
													SakashoSystem.h();
													releaseFlow();
													SakashoSystem.a(new Runnable() {
														public void run() {
															ErrorSender.sendErrorCode(flow.callback, ErrorCode.TIMEOUT, null);
														}
													});
												} else {
													SakashoSystem.h();
												}
											} });
										thread.start();
									}

									// The raw error code is first replaced by one resolved from
									// the body. Any code other than the network and server errors
									// releases the product before the flow is unlocked.
									public void onFailure(int statusCode, String errorCode, byte[] body) {
										errorCode = ErrorJson.resolveErrorCode(errorCode, body);
										if (isRetryableError(errorCode)) {
											BillingClient.releaseProduct(flow.transaction.productId);
										}
										releaseFlow();
										if (flow.callback != null) {
											flow.callback.onFailure(statusCode, errorCode, body);
										}
									}

									// Forwards the caller's status, or 0 when there is no
									// listener; the other getStatus overrides here do the same.
									public int getStatus() {
										return flow.callback != null ? flow.callback.getStatus() : 0;
									}
								});
							}
						});

						// Handles only a query that never started; a started query reports through
						// its listener above.
						if (!queryStarted) {
							SakashoSystem.h();
							releaseFlow();
							ErrorSender.sendErrorCode(flow.callback, ErrorCode.INTERNAL_ERROR, "Failed to begin querying sku details");
						}
					}

					public void onFailure(int responseCode, String errorCode, byte[] body) {
						releaseFlow();
						if (flow.callback != null) {
							flow.callback.onFailure(responseCode, errorCode, body);
						}
					}

					public int getStatus() {
						return flow.callback != null ? flow.callback.getStatus() : 0;
					}
				});
			}

			public void onFailure(int statusCode, String errorCode, byte[] body) {
				SakashoSystem.h();
				releaseFlow();
				if (flow.callback != null) {
					flow.callback.onFailure(statusCode, errorCode, body);
				}
			}

			public int getStatus() {
				return flow.callback != null ? flow.callback.getStatus() : 0;
			}
		});
	}

	/**
	 * Called with the purchasing activity: stores it so releaseFlow can finish it, then launches
	 * the platform purchase for the current flow. Returns at once when no purchase flow holds the
	 * lock, including during recovery.
	 */
	public synchronized static void continuePurchaseFlow2(Activity activity) {
		SakashoSystem.h();
		if (currentFlow == null)
			return;

		final PurchaseFlow flow = currentFlow;
		SakashoSystem.h();
		flowActivity = activity;
		BillingLib.PurchaseListener listener = new BillingLib.PurchaseListener() {
			@Override
			public void onPurchaseFinished(BillingResult result, Purchase purchase) {
				SakashoSystem.h();
				// A successful platform purchase is closed on the server as a non-recovery close;
				// on success closeTransaction consumes it before the listener is told.
				if (result.isSuccess()) {
					closeTransaction(flow.billing, flow.transaction.productId,
							flow.transaction.transactionId,
							flow.transaction.price,
							flow.transaction.priceAmountMicros,
							flow.transaction.currencyCode,
							purchase, false, new ResponseListener() {

								@Override
								public void onSuccess(int responseCode, HttpHeader[] headers, byte[] body) {
									releaseFlow();
									if (flow.callback != null) {
										flow.callback.onSuccess(responseCode, headers, body);
									}
								}

								@Override
								public void onFailure(int responseCode, String errorCode, byte[] body) {
									releaseFlow();
									if (flow.callback != null) {
										flow.callback.onFailure(responseCode, errorCode, body);
									}
									
								}

								@Override
								public int getStatus() {
									return flow.callback != null ? flow.callback.getStatus() : 0;
								}
							});
				} else {
					SakashoSystem.h();
					// 1: canceled by the user, -1005: canceled in the purchase flow
					boolean cancelled = result.responseCode == 1 || result.responseCode == -1005;
					// A cancel is saved locally and reported to the server with status 0. Other
					// failures skip both updates and only unlock the flow.
					if (cancelled) {
						flow.transaction.status = 0;
						BillingClient.saveTransaction(true, flow.transaction);
						flow.finishWithError(0, ErrorCode.PURCHASE_CANCELLED, null);
					} else {
						releaseFlow();
						ErrorSender.sendErrorCode(flow.callback,
								ErrorCode.INTERNAL_ERROR,
								"Purchase flow failed: " + result);
					}
				}
			}
		};

		BillingClient.Transaction todo = flow.transaction;
		// Joins the five transaction fields with colons, e.g. 42:t1:120:120000000:JPY; a null
		// field would appear as "null".
		String payload = todo.productId + ":" + todo.transactionId + ":" + todo.price + ":" + todo.priceAmountMicros + ":" + todo.currencyCode;
		boolean succ = flow.billing.launchPurchaseFlow(
				activity, flow.transaction.platformProductId, listener, payload);
		// If the launch cannot start no purchase listener call follows, so the flow ends here with
		// status 1.
		if (!succ) {
			flow.finishWithError(1,
					ErrorCode.INTERNAL_ERROR,
					"Failed to begin launching purchase flow");
		}
	}

	/**
	 * True only while a purchase flow exists and its billing client reports busy; idle and
	 * recovery states give false.
	 */
	public synchronized static boolean hasPendingPurchase() {
		SakashoSystem.h();
		if (currentFlow != null) {
			return currentFlow.billing.isBusy();
		} else {
			return false;
		}
	}

	/**
	 * Hands an activity result to the current flow's billing client; returns false when there is
	 * no purchase flow.
	 */
	public synchronized static boolean handlePurchasingResult2(int requestCode, int resultCode, Intent data) {
		SakashoSystem.h();
		if (currentFlow != null) {
			return currentFlow.billing.handleActivityResult(requestCode,
					resultCode, data);
		} else {
			return false;
		}
	}

	/**
	 * Reports the status to the server first. The product is released when that update succeeds or
	 * fails with a recovery error. Whatever the update result, the flow is then released and the
	 * error sent.
	 */
	private void finishWithError(int transactionStatus, final ErrorCode errorCode, final String description) {
		updateTransaction2(this.billing, this.transaction.productId,
				this.transaction.transactionId, transactionStatus, new BillingClient.UpdateCallback() {
					@Override
						public void onResult(boolean canReleaseProduct) {
							if (canReleaseProduct) {
								BillingClient.releaseProduct(PurchaseFlow.this.transaction.productId);
							}
							releaseFlow();
							ErrorSender.sendErrorCode(PurchaseFlow.this.callback,
								errorCode, description);
						}
				});
	}

	/**
	 * Closes a server transaction with the platform signature and receipt, and adds recovery:true
	 * when isRecovering is set. A missing price, micros or currency is sent as JSON null, because
	 * each key is first put as NULL and overwritten only when a value exists.
	 */
	static void closeTransaction(final BillingClient billingClient, final int productId,
			String transactionId, final Integer price,
			final Long priceAmountMicros, final String currencyCode,
			final Purchase purchase, final boolean isRecovering, final ResponseListener callback) {
		SakashoSystem.h();
		JSONObject jobj = new JSONObject();
		try {
			JSONObject iabJobj = new JSONObject();
			iabJobj.put("signature", purchase.signature);
			iabJobj.put("receipt", purchase.receipt);
			iabJobj.put("platform_price", JSONObject.NULL);
			if (price != null) {
				iabJobj.put("platform_price", price.longValue());
			}
			iabJobj.put("platform_price_amount_micros", JSONObject.NULL);
			if (priceAmountMicros != null) {
				iabJobj.put("platform_price_amount_micros", priceAmountMicros.longValue());
			}
			iabJobj.put("platform_currency_code", JSONObject.NULL);
			if (currencyCode != null) {
				iabJobj.put("platform_currency_code", currencyCode);
			}
			jobj.put("iab", iabJobj);
			if (isRecovering) {
				jobj.put("recovery", true);
			}
		} catch (JSONException e) {
			SakashoSystem.h();
			ErrorSender.sendError(callback, "Can't build json object: " + e.getMessage());
			return;
		}
		String requestData = jobj.toString();

		BillingClient.sendCloseRequest(transactionId, requestData, new ResponseListener() {

			@Override
			public void onSuccess(int responseCode, HttpHeader[] headers, final byte[] body) {
				SakashoSystem.h();
				SakashoSystem.h();
				BillingClient.releaseProduct(productId);
				consumePurchase(billingClient, purchase, new BillingClient.ConsumeCallback() {

					@Override
					public void onConsumed() {
						if (callback != null) {
							callback.onSuccess(200, new HttpHeader[0], body);
						}
					}
				});
			}

			@Override
			public void onFailure(final int responseCode, String errorCode, final byte[] body) {
				final String realErrorCode = ErrorJson.resolveErrorCode(errorCode, body);
				SakashoSystem.h();
				// Recovery errors release the product and consume the purchase before the failure
				// is reported. Other failures are reported at once and leave the purchase
				// unconsumed.
				boolean failWithRecovery = isRecoveryError(realErrorCode);
				if (failWithRecovery) {
					SakashoSystem.h();
					BillingClient.releaseProduct(productId);
					consumePurchase(billingClient, purchase, new BillingClient.ConsumeCallback() {
						
						@Override
						public void onConsumed() {
							if (callback != null) {
								callback.onFailure(responseCode, realErrorCode, body);
							}
						}
					});
				} else {
					if (callback != null) {
						callback.onFailure(responseCode, realErrorCode, body);
					}
				}
			}

			@Override
			public int getStatus() {
				return callback != null ? callback.getStatus() : 0;
			}
		});
	}

	/**
	 * True for any code except the network and server error codes, so a PARSE_ERROR code, for
	 * example, gives true.
	 */
	static boolean isRetryableError(String errorCode) {
		return !ErrorCode.NETWORK_ERROR.getCode().equals(errorCode)
				&& !ErrorCode.SERVER_ERROR.getCode().equals(errorCode);
	}

	/**
	 * Matches exactly three codes; closeTransaction and updateTransaction2 treat them as allowing
	 * the product to be released.
	 */
	static boolean isRecoveryError(String errorCode) {
		return ErrorCode.ABORTED_TRANSACTION.getCode().equals(errorCode)
				|| ErrorCode.RECOVERY_FAILED.getCode().equals(errorCode)
				|| ErrorCode.INVALID_RECEIPT.getCode().equals(errorCode);
	}
	
	/**
	 * The task runs whether the consume succeeds, reports not-owned, fails otherwise or cannot
	 * start at all, so callers continue in each case.
	 */
	static void consumePurchase(final BillingClient billing, Purchase purchase, final BillingClient.ConsumeCallback task) {
		SakashoSystem.h();

		boolean succ = billing.consumeAsync(purchase, new BillingLib.ConsumeListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, BillingResult result) {
				SakashoSystem.h();
				// 8: the item is not owned (already consumed)
				if (result.isSuccess() || result.responseCode == 8) {
					SakashoSystem.h();
					task.onConsumed();
				} else {
					SakashoSystem.h();
					task.onConsumed();
				}
			}
		});
		if (!succ) {
			SakashoSystem.h();
			task.onConsumed();
		}
	}

	/**
	 * Sends the status update and turns the outcome into a flag: true on success or on a recovery
	 * error, false otherwise. productId is unboxed, so it must not be null.
	 */
	static void updateTransaction2(BillingClient billingClient,
			final Integer productId, String transactionId,
			final int status, final BillingClient.UpdateCallback callback) {
		SakashoSystem.h();
		BillingClient.updateTransaction(productId.intValue(), transactionId, status, new ResponseListener() {
			@Override
			public void onSuccess(int responseCode, HttpHeader[] headers, byte[] body) {
				SakashoSystem.h();
				callback.onResult(true);
			}

			@Override
			public void onFailure(int responseCode, String errorCode, byte[] body) {
				errorCode = ErrorJson.resolveErrorCode(errorCode, body);
				SakashoSystem.h();
				
				if (isRecoveryError(errorCode)) {
					callback.onResult(true);
				} else {
					callback.onResult(false);
				}
			}

			@Override
			public int getStatus() {
				return 0;
			}
		});
	}

	/**
	 * Taking the lock also clears recoveryActive, so the new flow's watchdog starts from an
	 * unclaimed state.
	 */
	synchronized private static boolean tryBeginFlow(PurchaseFlow flow) {
		if (flowActive) {
			SakashoSystem.h();
			return false;
		} else {
			SakashoSystem.h();
			flowActive = true;
			currentFlow = flow;
			recoveryActive = false;
			return true;
		}
	}

	/**
	 * Besides unlocking, finishes and forgets the activity stored by continuePurchaseFlow2, if
	 * any.
	 */
	synchronized static void releaseFlow() {
		SakashoSystem.h();
		flowActive = false;
		currentFlow = null;
		if (flowActivity != null) {
			flowActivity.finish();
			flowActivity = null;
		}
	}

	/**
	 * Test-and-set: only the first caller after tryBeginFlow gets true, and start2's watchdog
	 * competes with other callers for it.
	 */
	synchronized public static boolean tryBeginRecovery() {
		if (recoveryActive) {
			SakashoSystem.h();
			return false;
		} else {
			SakashoSystem.h();
			recoveryActive = true;
			return true;
		}
	}

	synchronized static boolean isRecoveryRunning() {
		return recoveryActive;
	}

	/**
	 * Takes the shared lock with no current flow, checks the key fetch and session, then reads
	 * pending local transactions and queries the platform inventory; the matching runs in
	 * recoverTask. With isQueryOnly, products are not released and server responses are left out
	 * of the result.
	 */
	public static void runRecoveryProcess2(final BillingClient billingClient,
			final boolean isQueryOnly, final ResponseListener callback) {
		SakashoSystem.h();

		// Check ongoing process and make lock
		if (!tryBeginFlow(null)) {
			ErrorSender.sendErrorCode(callback, ErrorCode.BUSY, null);
			return;
		}

		PaymentManager.fetchPublicKey(new ResponseListener() {

			@Override
			public void onSuccess(int responseCode, HttpHeader[] headers, byte[] body) {
				if (billingClient.getSession() == null) {
					releaseFlow();
					ErrorSender.sendErrorCode(callback, ErrorCode.NO_SESSION, null);
					return;
				}

				final List<BillingClient.Transaction> transactions = BillingClient.getPendingTransactions();
				SakashoSystem.h();

				boolean queryStarted = billingClient.queryInventory(new BillingLib.InventoryListener() {
					public void onInventoryQueried(BillingResult result, final Inventory inventory) {
						SakashoSystem.h();
						if (result.isFailure()) {
							SakashoSystem.h();
							releaseFlow();
							ErrorSender.sendErrorCode(callback, ErrorCode.INTERNAL_ERROR, "Failed to query inventory: " + result);
							return;
						}

						SakashoSystem.h();

						final Runnable recoverTask = new Runnable() {

							@Override
							public void run() {
								SakashoSystem.h();

								/*
								 * Collects the results of the recovery tasks
								 * and answers the caller.
								 */
								RecoveryTask.Callback recoveryCallback = new RecoveryTask.Callback() {

									@Override
									public void onComplete(List<RecoveryTask> succeededTasks) {
										SakashoSystem.h();
										JSONArray success = new JSONArray();
										JSONArray error = new JSONArray();

										// Tasks without a transaction are left out of both arrays.
										// A succeeded task adds its product id, plus the parsed
										// response unless query-only, but only when it has
										// response JSON. A failed task adds product_id and
										// recovery_error_code.
										for (RecoveryTask task : succeededTasks) {
											BillingClient.Transaction transaction = task.getTransaction();
											if (transaction == null) {
												/*
												 * The transaction can be null in
												 * only the task for consuming
												 * purchases which have no
												 * corresponding transactions.
												 */
												continue;
											}

											if (task.isSucceeded()) {
												if (!isQueryOnly) {
													SakashoSystem.h();
													BillingClient.releaseProduct(transaction.productId);
												} else {
													SakashoSystem.h();
												}

												String json = task.getResponseJson();
												if (json != null) {
													try {
														JSONObject jobj = new JSONObject();
														jobj.put("product_id", transaction.productId);
														if (!isQueryOnly) {
															jobj.put("response", new JSONObject(json));
														}
														success.put(jobj);
													} catch (JSONException e) {
														SakashoSystem.h();
													}
												} else {
													SakashoSystem.h();
												}
											} else {
												try {
													JSONObject jobj = new JSONObject();
													jobj.put("product_id", transaction.productId);
													jobj.put("recovery_error_code", task.getErrorCode());
													error.put(jobj);
												} catch (JSONException e) {
													SakashoSystem.h();
												}
											}
										}

										// The lock is released before the listener runs, so the
										// listener may start a new flow from inside the callback.
										releaseFlow();
										try {
											if (callback != null) {
												JSONObject jobj = new JSONObject();
												if (isQueryOnly) {
													// Counts every task in the list, including those
													// skipped above, so a single unmatched purchase also
													// gives true.
													jobj.put("aborted_transaction_exists", succeededTasks.size() > 0);
													jobj.put("recoverable_products", success);
												} else {
													jobj.put("success", success);
													jobj.put("error", error);
												}
												callback.onSuccess(200, new HttpHeader[0], StringUtil.stringToBytes(jobj.toString()));
											}
										} catch (JSONException e) {
											SakashoSystem.h();
											ErrorSender.sendErrorCode(callback, ErrorCode.PARSE_ERROR, null);
										}
									}
								};

								// SKUs the platform still owns. Each one matched by a pending
								// transaction is removed below, leaving purchases with no local
								// record: for inventory {A,B} and a transaction for A, only B
								// remains.
								Set<String> unhandledSkuSet = new HashSet<String>(
										new ArrayList<String>(inventory.purchaseMap.keySet())
								);

								// Each new task is handed the one built before it, and only the
								// last one built is run. Pending transactions are built first,
								// then the unmatched purchases with a null transaction.
								RecoveryTask task = null;
								SakashoSystem.h();
								for (BillingClient.Transaction transaction : transactions) {
									Purchase purchase = inventory.getPurchase(transaction.platformProductId);
									SakashoSystem.h();
									task = new RecoveryTask(billingClient, isQueryOnly, transaction, purchase, recoveryCallback, task);
									unhandledSkuSet.remove(transaction.platformProductId);
								}

								SakashoSystem.h();
								for (String sku : unhandledSkuSet) {
									SakashoSystem.h();
									Purchase lostPurchase = inventory.getPurchase(sku);
									task = new RecoveryTask(billingClient, isQueryOnly, null, lostPurchase, recoveryCallback, task);
								}

								// With no pending transactions and no owned purchases the result
								// is reported at once; query-only then gives
								// aborted_transaction_exists false and an empty
								// recoverable_products.
								if (task == null) {
									recoveryCallback.onComplete(Collections.<RecoveryTask>emptyList());
								} else {
									task.run();
								}
							}
						};

						SakashoSystem.h();
						SakashoSystem.a(recoverTask, true);
					}
				});

				if (!queryStarted) {
					releaseFlow();
					ErrorSender.sendErrorCode(callback, ErrorCode.INTERNAL_ERROR, "Failed to begin querying inventory");
				}
			}

			@Override
			public void onFailure(int responseCode, String errorCode, byte[] body) {
				releaseFlow();
				if (callback != null) {
					callback.onFailure(responseCode, errorCode, body);
				}
			}

			@Override
			public int getStatus() {
				return callback != null ? callback.getStatus() : 0;
			}
		});
	}
}
