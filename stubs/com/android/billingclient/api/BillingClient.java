/*
 * Stand-in for Google Play's billing client (the store's service cannot be had here). It connects
 * at once; the product listing holds only what a test's own call listed; a billing flow ends
 * unpaid unless a test's own call set the next one to be paid. Answers come on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> listing = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static boolean nextFlowPaid = false;

    /** A test's own call: the store lists this product. */
    public static void listProduct(String sku, String title, String price, long priceAmountMicros) throws JSONException {
        listing.put(sku, new SkuDetails(new JSONObject().put("productId", sku).put("type", SkuType.INAPP).put("title", title)
                .put("price", price).put("price_amount_micros", priceAmountMicros).put("description", title).toString()));
    }

    /** A test's own call: the next billing flow ends paid. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    /** A test's own call: the store starts empty again. */
    public static void resetStore() {
        listing.clear();
        owned.clear();
        nextFlowPaid = false;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // ready turns true at once and setup always answers OK; the real client is ready only once
        // its service connects, and it can fail or disconnect.
        ready = true;
        main.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList()) {
            if (listing.containsKey(sku)) {
                found.add(listing.get(sku));
            }
        }
        main.post(new Runnable() {
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<Purchase>(owned.values()));
    }

    /**
     * No purchase screen opens and the activity goes unused, unlike the real flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        List<Purchase> purchases = null;
        if (paid) {
            String token = UUID.randomUUID().toString();
            try {
                // The signature is an empty string, where the store signs each purchase JSON, and
                // the JSON holds only these five fields.
                Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + token)
                        .put("packageName", context.getPackageName()).put("productId", params.getSkuDetails().getSku())
                        .put("purchaseToken", token).put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "");
                owned.put(token, purchase);
                purchases = Collections.singletonList(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final List<Purchase> answer = purchases;
        main.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(result(paid ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED), answer);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final boolean consumed = owned.remove(params.getPurchaseToken()) != null;
        main.post(new Runnable() {
            public void run() {
                responseListener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED),
                        params.getPurchaseToken());
            }
        });
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, unlike the real builder, which refuses a missing listener or a
         * missing enablePendingPurchases call.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
