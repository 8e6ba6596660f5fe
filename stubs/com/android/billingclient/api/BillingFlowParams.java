// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing 3.x).
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;
    private String obfuscatedAccountId;
    private String obfuscatedProfileId;
    private String oldSku;
    private String oldSkuPurchaseToken;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public String getOldSku() {
        return oldSku;
    }

    public String getOldSkuPurchaseToken() {
        return oldSkuPurchaseToken;
    }

    /**
     * Only DEFERRED here; Play Billing also defines IMMEDIATE_WITH_TIME_PRORATION and other modes.
     */
    public @interface ProrationMode {
        int DEFERRED = 4;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /** The store stand-in replaces the old purchase at once, whatever the mode. */
        public Builder setReplaceSkusProrationMode(int replaceSkusProrationMode) {
            return this;
        }

        public Builder setOldSku(String oldSku, String purchaseToken) {
            params.oldSku = oldSku;
            params.oldSkuPurchaseToken = purchaseToken;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams built = new BillingFlowParams();
            built.skuDetails = params.skuDetails;
            built.obfuscatedAccountId = params.obfuscatedAccountId;
            built.obfuscatedProfileId = params.obfuscatedProfileId;
            built.oldSku = params.oldSku;
            built.oldSkuPurchaseToken = params.oldSkuPurchaseToken;
            return built;
        }
    }
}
