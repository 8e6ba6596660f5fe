// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing 3.x): a view over the purchase JSON.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        // Only the purchaseToken key is read here, while Play Billing reads the token key first
        // and falls back to purchaseToken.
        return json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAutoRenewing() {
        return json.optBoolean("autoRenewing");
    }

    /** PurchaseState.PURCHASED for JSON purchaseState 0, PENDING for 4, UNSPECIFIED_STATE otherwise. */
    public int getPurchaseState() {
        // Play Billing reports PURCHASED for any value but 4, a missing one included; here
        // anything but 0 and 4 gives UNSPECIFIED_STATE.
        switch (json.optInt("purchaseState", -1)) {
            case 0:
                return PurchaseState.PURCHASED;
            case 4:
                return PurchaseState.PENDING;
            default:
                return PurchaseState.UNSPECIFIED_STATE;
        }
    }

    /** Null when the JSON carries no obfuscated profile id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return json.has("obfuscatedProfileId") ? new AccountIdentifiers(json.optString("obfuscatedProfileId")) : null;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchaseList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
            this.billingResult = billingResult;
            this.purchaseList = purchaseList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchaseList;
        }
    }
}
