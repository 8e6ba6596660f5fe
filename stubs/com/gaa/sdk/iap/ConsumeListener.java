// Stand-in for com.gaa.sdk.iap.ConsumeListener (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

public interface ConsumeListener {
    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
