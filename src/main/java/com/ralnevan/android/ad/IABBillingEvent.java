/*
 * Builds a BillingEvent from a purchase JSON: method "IAB", "orderId" as transaction id,
 * "productId", and quantity 1.
 */
package com.ralnevan.android.ad;

import org.json.JSONException;
import org.json.JSONObject;

public class IABBillingEvent extends BillingEvent {

	public IABBillingEvent(JSONObject purchase) throws JSONException {
		// getString throws JSONException if either key is missing.
		super("IAB", purchase.getString("orderId"), purchase.getString("productId"), /* quantity */ 1);
	}

}
