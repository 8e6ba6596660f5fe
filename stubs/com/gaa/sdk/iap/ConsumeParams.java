// Stand-in for com.gaa.sdk.iap.ConsumeParams (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

public class ConsumeParams {
    private final PurchaseData purchaseData;

    private ConsumeParams(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public PurchaseData getPurchaseData() {
        return purchaseData;
    }

    public static class Builder {
        private PurchaseData purchaseData;

        private Builder() {
        }

        public Builder setPurchaseData(PurchaseData purchaseData) {
            this.purchaseData = purchaseData;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseData);
        }
    }
}
