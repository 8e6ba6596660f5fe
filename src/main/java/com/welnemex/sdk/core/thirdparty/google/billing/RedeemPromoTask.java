/*
 * Background step of a redemption: builds order info for the product ID with
 * RechargeControl.makeIabOrderInfo off the UI thread. On success it posts a RedeemPromoNotifyTask
 * to the dialog's activity on the UI thread; a null result is only logged.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;

class RedeemPromoTask implements Runnable {
    final RedeemPromoDialogAction dialogAction;
    final String productId;

    RedeemPromoTask(RedeemPromoDialogAction dialogAction, String productId) {
        this.dialogAction = dialogAction;
        this.productId = productId;
    }

    @Override
    public void run() {
        IabOrderInfo iabOrderInfo = RechargeControl.makeIabOrderInfo(productId);
        if (iabOrderInfo == null) {
            BlackLog.showLogW("GPRedeemPromoHelper", "Redeem Promo Fail IabOrderInfo = null ~");

        } else {
            BlackLog.showLogI("GPRedeemPromoHelper", "Redeem Promo start notity and consume -> " + iabOrderInfo.toString());
            dialogAction.act.runOnUiThread(new RedeemPromoNotifyTask(this, iabOrderInfo));
        }
    }
}
