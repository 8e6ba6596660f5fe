// Stand-in for com.gaa.sdk.iap.PurchasesUpdatedListener (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchaseData);
}
