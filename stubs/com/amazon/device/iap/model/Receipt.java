// Stand-in for com.amazon.device.iap.model.Receipt (Amazon IAP 2.x): the values set on a ReceiptBuilder.
package com.amazon.device.iap.model;

import com.amazon.device.iap.internal.model.ReceiptBuilder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a builder's values, but unlike Amazon's Receipt it exposes only getReceiptId and toJSON,
 * not getSku, getProductType, getPurchaseDate, getCancelDate or isCanceled.
 */
public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final Date cancelDate;

    public Receipt(ReceiptBuilder builder) {
        this.receiptId = builder.getReceiptId();
        this.sku = builder.getSku();
        this.productType = builder.getProductType();
        this.purchaseDate = builder.getPurchaseDate();
        this.cancelDate = builder.getCancelDate();
    }

    public String getReceiptId() {
        return receiptId;
    }

    /** {receiptId, sku, productType (enum name), purchaseDate, cancelDate (epoch ms; absent when null)}. */
    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject()
                    .put("receiptId", receiptId)
                    .put("sku", sku)
                    .put("productType", productType == null ? null : productType.name());
            if (purchaseDate != null) {
                json.put("purchaseDate", purchaseDate.getTime());
            }
            if (cancelDate != null) {
                json.put("cancelDate", cancelDate.getTime());
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
