/*
 * Turns a map of billing products into one JSON object keyed by the map keys, where each value is
 * an object of four string fields.
 */
package com.ralnevan.android.ad.util;

import com.ralnevan.android.ad.BillingProduct;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes billing products as the JSON that BillingProductStore reads.
 */
public final class JsonSerializer {

    private JsonSerializer() {
    }

    /**
     * @return the JSON text, or null when a product cannot be written
     */
    public static String toJson(Map<String, BillingProduct> products) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, BillingProduct> entry : products.entrySet()) {
                BillingProduct product = entry.getValue();
                // Price goes through toPlainString, so 1.2E+3 is written as "1200" and reads back
                // as the same numeric value.
                json.put(entry.getKey(), new JSONObject().put("productId", product.getProductId())
                        .put("price", product.getPrice().toPlainString())
                        .put("priceLocale", product.getPriceLocale())
                        .put("formattedPrice", product.getFormattedPrice()));
            }
        } catch (JSONException e) {
            AdLogger.logException("JsonSerializer", "cannot write billing products", e);
            // All or nothing: when any product fails, no partial JSON is returned.
            return null;
        }
        return json.toString();
    }
}
