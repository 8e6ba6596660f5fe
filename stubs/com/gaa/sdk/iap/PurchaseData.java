// Stand-in for com.gaa.sdk.iap.PurchaseData (ONE store IAP SDK v19+): a view over the purchase JSON.
package com.gaa.sdk.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public PurchaseData(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseData: " + originalJson;
    }
}
