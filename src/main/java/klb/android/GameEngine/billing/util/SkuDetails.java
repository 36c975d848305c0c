/*
 * Copies a product's SKU and turns its price from micros into a plain decimal string.
 */
package klb.android.GameEngine.billing.util;

import java.math.BigDecimal;

/**
 * A product's SKU and price as a decimal string, such as "480.99".
 */
public class SkuDetails {
	private final String sku;
	private final String priceAmount;

	public SkuDetails(com.android.billingclient.api.SkuDetails details) {
		sku = details.getSku();
		// Scale 6 divides by a million: 480990000 gives 480.99, and 100000000 gives 100, with
		// toPlainString keeping the 1E+2 from stripTrailingZeros out of the result.
		priceAmount = BigDecimal.valueOf(details.getPriceAmountMicros(), 6).stripTrailingZeros().toPlainString();
	}

	public String getSku() {
		return sku;
	}

	public String getPriceAmount() {
		return priceAmount;
	}
}
