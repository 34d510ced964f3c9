/*
 * Parses the JSON string kept in a private SharedPreferences file back into BillingProduct
 * objects. getPreferences exposes the same file to other code.
 */
package com.ralnevan.android.ad.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.android.ad.BillingProduct;
import com.ralnevan.android.ad.util.AdLogger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing products that registerBillingProduct stored, by product id, as the JSON that
 * JsonSerializer wrote under "BillingProducts".
 */
public final class BillingProductStore {

    private BillingProductStore() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.ralnevan.android.ad.BillingProductStore", Context.MODE_PRIVATE);
    }

    /**
     * Never null: nothing stored, or unreadable JSON, gives an empty map.
     */
    public static HashMap<String, BillingProduct> loadProducts(Context context) {
        HashMap<String, BillingProduct> products = new HashMap<String, BillingProduct>();
        try {
            // When nothing is stored, the default "{}" parses to an empty object and gives an
            // empty map.
            JSONObject stored = new JSONObject(getPreferences(context).getString("BillingProducts", "{}"));
            for (Iterator<String> ids = stored.keys(); ids.hasNext();) {
                JSONObject product = stored.getJSONObject(ids.next());
                // The map key is each entry's productId field, not its JSON key. price is parsed
                // back to a BigDecimal from the plain string JsonSerializer writes, so "1.20"
                // keeps its scale.
                products.put(product.getString("productId"), new BillingProduct(product.getString("productId"),
                        new BigDecimal(product.getString("price")), product.getString("priceLocale"),
                        product.getString("formattedPrice")));
            }
        } catch (JSONException e) {
            // The catch is outside the loop, so one bad entry ends reading, and the products read
            // before it are still returned.
            AdLogger.logException("BillingProductStore", "unreadable billing products", e);
        }
        return products;
    }
}
