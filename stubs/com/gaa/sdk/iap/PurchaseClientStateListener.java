// Stand-in for com.gaa.sdk.iap.PurchaseClientStateListener (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

public interface PurchaseClientStateListener {
    void onSetupFinished(IapResult iapResult);

    void onServiceDisconnected();
}
