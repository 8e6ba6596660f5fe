// Stand-in for com.android.billingclient.api.SkuDetails (Google Play Billing 3.x): a view over the details JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        // Empty productId or type is accepted here, while Play Billing throws
        // IllegalArgumentException.
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
