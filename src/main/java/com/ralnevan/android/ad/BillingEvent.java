/*
 * A billing analytics event with the fixed id "_BILLING" that records a payment method,
 * transaction id, product id and quantity. When the report record is built, it appends billing_
 * fields to the AnalyticsEvent record, looking up price details in the products saved by
 * BillingProductStore under the product id. toJson and fromJson save the four fields under
 * "m"-prefixed keys.
 */
package com.ralnevan.android.ad;

import android.content.Context;

import com.ralnevan.android.ad.internal.BillingProductStore;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingEvent extends AnalyticsEvent {
	// instance fields
	private String method;
	private String transactionId;
	private String productId;
	private int quantity;

	// constructors
	public BillingEvent(/*nullable*/ final String method, /*nullable*/ final String transactionId,
		/*nullable*/ final String productId, final int quantity) {
		// The placeholder id is replaced by writing the inherited eventId field directly, because
		// setEventId is blocked in this class.
		super("dummy");
		this.method = "";
		this.transactionId = "";
		this.productId = "";
		this.quantity = -1;
		this.eventId = "_BILLING";
		// Arguments are stored as given, so nulls stay null here and are turned into "" only when
		// the record is built.
		this.method = method;
		this.transactionId = transactionId;
		this.productId = productId;
		this.quantity = quantity;
	}

	protected BillingEvent (JSONObject json) throws JSONException {
		super();
		fromJson(json);
	}
	// Methods
	public String getMethod() {
		return this.method;
	}

	public String getTransactionId() {
		return this.transactionId;
	}

	public String getProductId() {
		return this.productId;
	}

	public int getQuantity() {
		return this.quantity;
	}

	@Override
	public void setEventId(final String eventId) {
		// Always throws so the "_BILLING" id cannot change after construction.
		throw new UnsupportedOperationException("Cannot change Event ID");
	}

	// Overrided method : JSON
	@Override
	final JSONObject buildEventJson(final Context context, /*nullable*/ final Long clientTs) throws JSONException {
		JSONObject jsonObject = super.buildEventJson(context, clientTs);
		BillingProduct product =  BillingProductStore.loadProducts(context).get(this.productId);
		// A product unknown to the store is reported with a zero price and empty locale and
		// formatted price.
		if (product == null) {
			product = new BillingProduct("",new BigDecimal(0),"","");
		}
		jsonObject.put ("billing_method", this.method != null ? this.method : "");
		jsonObject.put ("billing_transaction_id", this.transactionId != null ? this.transactionId : "");
		// A quantity of -1 is reported as 0; other values, including other negatives, pass
		// through.
		jsonObject.put ("billing_quantity", this.quantity == -1 ? 0 : this.quantity);
		jsonObject.put ("billing_product_id", this.productId != null ? this.productId : "");
		// Price is written as a double, e.g. a stored 0.990000 becomes 0.99.
		jsonObject.put ("billing_price", product.getPrice() != null ? product.getPrice().doubleValue() : 0.0);
		jsonObject.put ("billing_price_locale", product.getPriceLocale() != null ? product.getPriceLocale() : "");
		jsonObject.put ("billing_formatted_price", product.getFormattedPrice() != null ? product.getFormattedPrice() : "");
		return jsonObject;
	}

	// JSON serialization methods
	@Override
	protected void fromJson (JSONObject json) throws JSONException {
		super.fromJson(json);
		this.method = json.optString("mMethod", "");
		this.transactionId = json.optString("mTransactionId", "");
		this.productId = json.optString("mProductId", "");
		// Unlike the string fields, a missing mQuantity throws JSONException; toJson always writes
		// it.
		this.quantity = json.getInt("mQuantity");
	}

	@Override
	protected void toJson (JSONObject json) throws JSONException {
		super.toJson(json);
		if (this.method != null) {
			json.put("mMethod", this.method);
		}
		if (this.transactionId != null) {
			json.put("mTransactionId", this.transactionId);
		}
		if (this.productId != null) {
			json.put("mProductId", this.productId);
		}
		json.put("mQuantity", this.quantity);
	}
}
