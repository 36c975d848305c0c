/*
 * Converts billing client results into the billing.util types before dispatch, so only hooks whose
 * parameters accept those types match.
 */
package klb.android.GameEngine.sdkwrapper;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;

import klb.android.GameEngine.KLBExtensionRuntime;
import klb.android.GameEngine.billing.util.Inventory;

/**
 * Hands billing results to the bridges whose hooks take the older billing.util types; the
 * runtime hands the billing client's own types to the others.
 */
public class SDKWrapper {
	public static void onSuccessQueryInventory(HashMap<String, SkuDetails> skuDetails) {
		Inventory inventory = new Inventory();
		// Only the map's values are used; Inventory keys each one again by its own SKU.
		for (SkuDetails details : skuDetails.values()) {
			inventory.addSkuDetails(new klb.android.GameEngine.billing.util.SkuDetails(details));
		}
		KLBExtensionRuntime.getInstance().onSuccessQueryInventory(inventory);
	}

	public static void onPayment(Purchase purchase) {
		// A purchase whose JSON can't be read is logged and never dispatched.
		try {
			KLBExtensionRuntime.getInstance().onPayment(new klb.android.GameEngine.billing.util.Purchase(purchase));
		} catch (Exception e) {
			Log.e("SDKWrapper", "onPayment", e);
		}
	}
}
