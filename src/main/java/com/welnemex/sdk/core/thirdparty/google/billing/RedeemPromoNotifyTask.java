package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.core.data.info.IabOrderInfo;

/**
 * On the UI thread, submits the order of a redeemed promo purchase.
 */
class RedeemPromoNotifyTask implements Runnable {
    final RedeemPromoTask outer;
    final IabOrderInfo iabOrderInfo;

    RedeemPromoNotifyTask(RedeemPromoTask outer, IabOrderInfo iabOrderInfo) {
        this.outer = outer;
        this.iabOrderInfo = iabOrderInfo;
    }

    @Override
    public void run() {
        outer.outer.submitRedeemOrder(outer.outer.act, iabOrderInfo, outer.outer.purchase);
    }
}
