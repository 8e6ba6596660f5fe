/*
 * Passes each Google Play purchase update on to the SDK's response dispatch. The response code
 * goes to BillingResponseHandler under the tag "GPSubsHelper", together with a PurchaseHandler
 * that holds this listener, the purchases and that code. Through this listener, the handler
 * reaches the helper and the activity stored here.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Receives the purchases of a subscription flow and hands them to a PurchaseHandler.
 */
class PurchaseUpdateListener implements PurchasesUpdatedListener {
    final GoogleSubsHelper googleSubsHelper;
    final Activity activity;

    PurchaseUpdateListener(GoogleSubsHelper googleSubsHelper, Activity activity) {
        this.googleSubsHelper = googleSubsHelper;
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        BillingResponseHandler.runBillingResponseCode("GPSubsHelper", "onPurchasesUpdated", responseCode,
                new PurchaseHandler(this, purchases, responseCode));
    }
}
