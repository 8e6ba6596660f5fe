// Stand-in for com.amazon.device.iap.internal.model.ReceiptBuilder (Amazon IAP 2.x).
package com.amazon.device.iap.internal.model;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;

import java.util.Date;

/**
 * Collects the values of one receipt through chained setters, and build hands them to the Receipt
 * constructor, which copies them.
 */
public class ReceiptBuilder {
    private String receiptId;
    private String sku;
    private ProductType productType;
    private Date purchaseDate;
    private Date cancelDate;

    public ReceiptBuilder() {
    }

    public ReceiptBuilder setReceiptId(String receiptId) {
        this.receiptId = receiptId;
        return this;
    }

    public ReceiptBuilder setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public ReceiptBuilder setProductType(ProductType productType) {
        this.productType = productType;
        return this;
    }

    public ReceiptBuilder setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
        return this;
    }

    public ReceiptBuilder setCancelDate(Date cancelDate) {
        this.cancelDate = cancelDate;
        return this;
    }

    public String getReceiptId() { return receiptId; }
    public String getSku() { return sku; }
    public ProductType getProductType() { return productType; }
    public Date getPurchaseDate() { return purchaseDate; }
    public Date getCancelDate() { return cancelDate; }

    public Receipt build() {
        return new Receipt(this);
    }
}
