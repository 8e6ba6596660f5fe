/*
 * Handles the purchase update that follows a launched sheet. On OK, each non-null purchase whose
 * SKU equals the helper's current product ID is sent into the subscription order flow, with an
 * OrderInfoCallback relaying the result. A user cancel and any other code go straight to the
 * helper's cancel or error callback.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.List;

class PurchaseHandler extends BillingResponseHandler {
    final PurchaseUpdateListener purchaseUpdateListener;
    final List<Purchase> purchases;
    final int responseCode;

    PurchaseHandler(PurchaseUpdateListener purchaseUpdateListener, List<Purchase> purchases, int responseCode) {
        this.purchaseUpdateListener = purchaseUpdateListener;
        this.purchases = purchases;
        this.responseCode = responseCode;
    }

    @Override
    protected void callOK(String action) {
        for (Purchase purchase: purchases) {
            if(purchase == null){
                continue;
            }
            BlackLog.showLogD("GPSubsHelper","purchase -> " + purchase.toString() + " isAutoRenewing -> " + purchase.isAutoRenewing());
            // Purchases for other products in the same update are skipped. If none matches, this
            // handler gives the caller no callback.
            if(purchaseUpdateListener.googleSubsHelper.orderInfo.getProductId().equals(purchase.getSku())){
                // The result of sendSubsOrderFlow returns through OrderInfoCallback, which reaches
                // the helper again through this handler.
                PurchaseConsumeHelper.sendSubsOrderFlow(purchaseUpdateListener.activity,purchase, purchaseUpdateListener.googleSubsHelper.orderInfo,new OrderInfoCallback(this));
            }
        }
    }

    @Override
    protected void callUSER_CANCELED(String action) {
        purchaseUpdateListener.googleSubsHelper.notifyCancel(purchaseUpdateListener.activity);
    }

    @Override
    protected void setDefaultResponse(String action) {
        purchaseUpdateListener.googleSubsHelper.notifyError(purchaseUpdateListener.activity, new ErrorInfo(responseCode, action));
    }
}
