/* Stand-in for the billing client's product query parameters. */
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps the product list and type, but has no getter for the type, unlike the library's
 * getSkuType.
 */
public class SkuDetailsParams {
    private List<String> skusList;
    private String type;

    public List<String> getSkusList() {
        return skusList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
