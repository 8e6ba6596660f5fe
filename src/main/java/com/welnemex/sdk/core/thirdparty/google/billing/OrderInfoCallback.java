/*
 * Relays the outcome of handling a subscription order back to the helper that started it, reaching
 * the helper and activity through PurchaseHandler's listener. Success passes no data on, because
 * notifySuccess builds its JSON from the helper's own orderInfo.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

class OrderInfoCallback implements ISDK.Callback<IabOrderInfo> {

    final PurchaseHandler purchaseHandler;

    OrderInfoCallback(PurchaseHandler purchaseHandler) {
        this.purchaseHandler = purchaseHandler;
    }

    @Override
    public void onCancel() {
        purchaseHandler.purchaseUpdateListener.googleSubsHelper.notifyCancel(purchaseHandler.purchaseUpdateListener.activity);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        purchaseHandler.purchaseUpdateListener.googleSubsHelper.notifyError(purchaseHandler.purchaseUpdateListener.activity, errorInfo);
    }

    @Override
    public void onSuccess(IabOrderInfo orderInfo) {
        purchaseHandler.purchaseUpdateListener.googleSubsHelper.notifySuccess(purchaseHandler.purchaseUpdateListener.activity);
    }
}
