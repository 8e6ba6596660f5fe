// Stand-in for com.amazon.device.iap.model.Product (Amazon IAP 2.x).
package com.amazon.device.iap.model;

/**
 * Lacks the Amazon Product's title, description and icon URL.
 */
public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String price;

    public Product(String sku, ProductType productType, String price) {
        this.sku = sku;
        this.productType = productType;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public String getPrice() {
        return price;
    }
}
