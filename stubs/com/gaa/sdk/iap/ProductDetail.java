// Stand-in for com.gaa.sdk.iap.ProductDetail (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

public class ProductDetail {
    private final String productId;
    private final String price;
    private final String title;

    ProductDetail(String productId, String price, String title) {
        this.productId = productId;
        this.price = price;
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ProductDetail{productId=" + productId + ", price=" + price + ", title=" + title + "}";
    }
}
