/*
 * Button handler for the redeem-promo prompt. A positive press starts a RedeemPromoTask on a new
 * thread with the dialog's text as the product ID. submitRedeemOrder then asks RechargeControl for
 * an SDK order ID and, for non-subscription products, runs the in-app order flow with that ID and
 * the given purchase.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

class RedeemPromoDialogAction extends PromptDialog.ButtonListener {
    final Activity act;
    final Purchase purchase;

    RedeemPromoDialogAction(Activity act, Purchase purchase) {
        this.act = act;
        this.purchase = purchase;
    }


    /**
     * Does nothing if any argument is null. On success with a non-empty order ID, the ID is set on
     * iabOrderInfo and the money is stored under "Sdk_Trade_Sn:" plus that ID. sendInAppOrderFlow
     * then runs with no callback, so its outcome reaches no caller. Products starting with "sub_"
     * stop once the ID comes back.
     */
    final void submitRedeemOrder(Activity act, IabOrderInfo iabOrderInfo, Purchase outPurchase) {
        if (act == null || iabOrderInfo == null || outPurchase == null) {
            return;
        }
        BlackLog.showLogI("GPRedeemPromoHelper", "Redeem Promo start -> ", iabOrderInfo);
        RechargeControl.submitSdkIabOrderTask(act, iabOrderInfo, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String orderId) {
                if (TextUtils.isEmpty(orderId)) {
                    BlackLog.showLogE("GPRedeemPromoHelper", "Redeem Promo submitGoogleIabOrder onSuccess -> TextUtils.isEmpty(orderId)");
                } else if (!iabOrderInfo.getProductId().startsWith("sub_")) {
                    // subs不需要下面的这些保存订单记录
                    iabOrderInfo.setOrderId(orderId);
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                    PurchaseConsumeHelper.sendInAppOrderFlow(act, outPurchase, iabOrderInfo,null);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Errors and cancellation are only logged; the purchase stays unconsumed.
                BlackLog.showLogE("GPRedeemPromoHelper", "Redeem Promo submitGoogleIabOrder onError -> ", errorInfo);
            }

            @Override
            public void onCancel() {
                BlackLog.showLogE("GPRedeemPromoHelper", "Redeem Promo submitGoogleIabOrder onCancel");
            }
        });
    }

    @Override
    public void onPositive(String text) {
        new Thread(new RedeemPromoTask(this, text)).start();
    }


}
