/*
 * Offers one pending promo purchase for redemption. It reads the purchases kept by
 * OrderMissedRemedialer and shows a prompt for the first non-null one, leaving the answer to
 * RedeemPromoDialogAction.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.black.tools.log.CustomLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;

import java.util.List;

public class RedeemPromoHelper {

    private static final String LOG_TAG = "GPRedeemPromoHelper";

    public static void startAskRedeemPromo(Activity act) {
        // The list is null until OrderMissedRemedialer has finished an OK in-app query, so the
        // missed-order scan must run first. An empty list shows nothing.
        List<Purchase> PromoPurchaseList = OrderMissedRemedialer.getInstance().getUnconsumedPurchases();
        if (PromoPurchaseList == null) {
            CustomLog.showLogE(LOG_TAG, "startAskRedeemPromo ->  PromoPurchaseList == null | 促销购买队列为空，当前账户不存在未消耗的促销购买");
            return;
        }
        // No prompt is shown unless hasSubmitCpTradeSnListener reports a listener.
        if (!RechargeControl.hasSubmitCpTradeSnListener()) {
            CustomLog.showLogE(LOG_TAG, "startAskRedeemPromo -> SubmitCpTradeSnListener == null | 须调用SDK.getInstance().setSubmitCpTradeSnFlow()");
            // CP商提交listener为未SET的状态
            return;
        }
            int size = PromoPurchaseList.size();
        for (int i = 0; i < size; i++) {
            Purchase purchase = PromoPurchaseList.get(i);
            if (purchase == null) {
                continue;
            }
            PromptDialog.create(act).askRedeemPromo(purchase.getSku(),new RedeemPromoDialogAction(act,purchase)).show();
            // Only one prompt is shown per call; the break stops after the first non-null
            // purchase.
            break;
        }
    }

}
