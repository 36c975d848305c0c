/*
 * Maps each SKU to its details; a second entry with the same SKU replaces the first, and an
 * unknown SKU gives null.
 */
package klb.android.GameEngine.billing.util;

import java.util.HashMap;

/**
 * The product details that the store listed, by SKU.
 */
public class Inventory {
	private final HashMap<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	public void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}
}
