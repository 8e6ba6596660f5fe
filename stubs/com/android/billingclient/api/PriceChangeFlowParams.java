// Stand-in for com.android.billingclient.api.PriceChangeFlowParams (Google Play Billing 3.x).
package com.android.billingclient.api;

public class PriceChangeFlowParams {
    private final SkuDetails skuDetails;

    private PriceChangeFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Null SkuDetails builds here, while Play Billing throws IllegalArgumentException.
         */
        public PriceChangeFlowParams build() {
            return new PriceChangeFlowParams(skuDetails);
        }
    }
}
