// Stand-in for com.amazon.device.iap.model.Product (Amazon IAP 2.x).
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final ProductType productType;
    private final String price;
    private final String title;

    public Product(String sku, ProductType productType, String price, String title) {
        this.sku = sku;
        this.productType = productType;
        this.price = price;
        this.title = title;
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

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Product{sku=" + sku + ", productType=" + productType + ", price=" + price + ", title=" + title + "}";
    }
}
