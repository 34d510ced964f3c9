/*
 * Serializable value holder for a product's id, price, price locale and formatted price text, each
 * of which may be null.
 */
package com.ralnevan.android.ad;

import java.io.Serializable;
import java.math.BigDecimal;

public class BillingProduct implements Serializable {
	// instance fields
	private String productId;
	private String priceLocale;
	private BigDecimal price;
	private String formattedPrice;

	// constructors
	public BillingProduct(/*nullable*/ final String productId, /*nullable*/ final BigDecimal price,
		/*nullable*/ final String priceLocale, /*nullable*/ final String formattedPrice) {
		this.productId = "";
		this.priceLocale = "";
		this.formattedPrice = "";
		// The "" defaults above are overwritten here, so a null argument leaves its field null.
		this.productId = productId;
		this.price = price;
		this.priceLocale = priceLocale;
		this.formattedPrice = formattedPrice;
	}

	// methods
	public String getProductId() {
		return this.productId;
	}

	public String getPriceLocale() {
		return this.priceLocale;
	}

	public BigDecimal getPrice() {
		return this.price;
	}

	public String getFormattedPrice() {
		return this.formattedPrice;
	}

}
