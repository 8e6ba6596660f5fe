// Stand-in for com.android.billingclient.api.SkuDetailsParams (Google Play Billing 3.x).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            this.skusList = skusList == null ? null : new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        /**
         * A missing type or list builds here, while Play Billing throws IllegalArgumentException.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
