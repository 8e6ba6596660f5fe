// Stand-in for com.gaa.sdk.iap.PurchaseFlowParams (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    private final String productId;
    private final String productType;
    private final String developerPayload;

    private PurchaseFlowParams(Builder b) {
        productId = b.productId;
        productType = b.productType;
        developerPayload = b.developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getProductId() { return productId; }
    public String getProductType() { return productType; }
    public String getDeveloperPayload() { return developerPayload; }

    public static class Builder {
        private String productId;
        private String productType;
        private String developerPayload;

        private Builder() {
        }

        public Builder setProductId(String productId) { this.productId = productId; return this; }
        public Builder setProductType(String productType) { this.productType = productType; return this; }
        public Builder setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; return this; }
        /**
         * The product name is dropped here, while the real builder passes it on to the purchase
         * screen.
         */
        public Builder setProductName(String productName) { return this; }

        public PurchaseFlowParams build() {
            return new PurchaseFlowParams(this);
        }
    }
}
