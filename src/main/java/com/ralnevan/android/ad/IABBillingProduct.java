/*
 * Builds a BillingProduct from product JSON, taking the currency code as the price locale and the
 * "price" text as the formatted price.
 */
package com.ralnevan.android.ad;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class IABBillingProduct extends BillingProduct {

	public IABBillingProduct(JSONObject product) throws JSONException {
		super(product.getString("productId"), microsToPrice(product.getString("price_amount_micros")),
				product.getString("price_currency_code"), product.getString("price"));
	}

	private static BigDecimal microsToPrice(String priceAmountMicros) {
		BigDecimal result;
		try {
			BigDecimal microsToUnits = BigDecimal.valueOf(1000000);
			// Divides the micros by one million at scale 6, e.g. "990000" gives 0.990000.
			result = new BigDecimal(priceAmountMicros).divide(microsToUnits, 6, BigDecimal.ROUND_UNNECESSARY);
		} catch (NumberFormatException e) {
			// Non-numeric text yields a zero price instead of failing construction.
			result = BigDecimal.valueOf(0.0);
		}
		return result;
	}

}
