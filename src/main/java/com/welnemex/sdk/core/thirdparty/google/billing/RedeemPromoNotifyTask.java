package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.core.data.info.IabOrderInfo;

/**
 * On the UI thread, submits the order of a redeemed promo purchase.
 */
class RedeemPromoNotifyTask implements Runnable {
    final RedeemPromoTask promoTask;
    final IabOrderInfo iabOrderInfo;

    RedeemPromoNotifyTask(RedeemPromoTask promoTask, IabOrderInfo iabOrderInfo) {
        this.promoTask = promoTask;
        this.iabOrderInfo = iabOrderInfo;
    }

    @Override
    public void run() {
        promoTask.dialogAction.submitRedeemOrder(promoTask.dialogAction.act, iabOrderInfo, promoTask.dialogAction.purchase);
    }
}
