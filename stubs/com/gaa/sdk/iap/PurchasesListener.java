// Stand-in for com.gaa.sdk.iap.PurchasesListener (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchaseData);
}
