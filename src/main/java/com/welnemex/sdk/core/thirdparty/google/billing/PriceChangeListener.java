/*
 * Receives the result of Play's price-change confirmation dialog and hands the response code to a
 * PriceChangeResponseHandler. That handler turns OK, user cancel and any other code into the
 * helper's success, cancel or error callback.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.black.tools.log.BlackLog;

class PriceChangeListener implements PriceChangeConfirmationListener {
    final SkuDetailsCallback skuDetailsCallback;

    PriceChangeListener(SkuDetailsCallback skuDetailsCallback) {
        this.skuDetailsCallback = skuDetailsCallback;
    }

    @Override
    public void onPriceChangeConfirmationResult(BillingResult billingResult) {
        final int responseCode = billingResult.getResponseCode();
        BlackLog.showLogD("GPSubsHelper","tipsPriceChange.onPriceChangeConfirmationResult -> responseCode : " + responseCode);
        // The action label is empty, so an error from this path carries only the response code.
        BillingResponseHandler.runBillingResponseCode("GPSubsHelper","", responseCode, new PriceChangeResponseHandler(this,responseCode));
    }
}
