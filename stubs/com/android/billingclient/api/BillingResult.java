/* Stand-in for the billing client's result: a response code. */
package com.android.billingclient.api;

public class BillingResult {
    /**
     * Only a code here; the real result also carries a debug message.
     */
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return result;
        }
    }
}
