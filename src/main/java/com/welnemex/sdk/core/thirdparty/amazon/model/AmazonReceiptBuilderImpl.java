package com.welnemex.sdk.core.thirdparty.amazon.model;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.model.ProductType;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rebuilds an Amazon receipt from its stored JSON (Receipt.toJSON: receiptId, sku, productType,
 * purchaseDate, cancelDate). The signature, the Appstore user id, is not part of a receipt.
 */
public class AmazonReceiptBuilderImpl extends ReceiptBuilder {

    public AmazonReceiptBuilderImpl(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        setReceiptId(json.getString("receiptId"));
        setSku(json.getString("sku"));
        setProductType(ProductType.valueOf(json.getString("productType")));
        setPurchaseDate(new Date(json.getLong("purchaseDate")));
        if (json.has("cancelDate")) {
            setCancelDate(new Date(json.getLong("cancelDate")));
        }
    }
}
