// Stand-in for com.gaa.sdk.iap.ProductDetailsParams (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsParams {
    private final List<String> productIdList;

    private ProductDetailsParams(List<String> productIdList) {
        this.productIdList = productIdList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getProductIdList() {
        return productIdList;
    }

    public static class Builder {
        private List<String> productIdList;

        private Builder() {
        }

        public Builder setProductIdList(List<String> productIdList) {
            this.productIdList = productIdList == null ? null : new ArrayList<>(productIdList);
            return this;
        }

        /**
         * The product type is ignored in this stub, while the real builder keeps it for the query.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public ProductDetailsParams build() {
            return new ProductDetailsParams(productIdList);
        }
    }
}
