/*
 * Copies two fields at construction: only the first SKU is kept, and packageName is empty when the
 * JSON lacks it; malformed JSON throws JSONException.
 */
package klb.android.GameEngine.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase's SKU and package, read from the billing client's purchase.
 */
public class Purchase {
	private final String sku;
	private final String packageName;

	public Purchase(com.android.billingclient.api.Purchase purchase) throws JSONException {
		sku = purchase.getSkus().get(0);
		packageName = new JSONObject(purchase.getOriginalJson()).optString("packageName");
	}

	public String getSku() {
		return sku;
	}

	public String getPackageName() {
		return packageName;
	}
}
