// Stand-in for com.gaa.sdk.iap.ProductDetail (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

public class ProductDetail {
    private final String productId;
    private final String price;

    ProductDetail(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }
}
