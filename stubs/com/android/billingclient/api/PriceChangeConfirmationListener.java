// Stand-in for com.android.billingclient.api.PriceChangeConfirmationListener (Google Play Billing 3.x).
package com.android.billingclient.api;

public interface PriceChangeConfirmationListener {
    void onPriceChangeConfirmationResult(BillingResult billingResult);
}
