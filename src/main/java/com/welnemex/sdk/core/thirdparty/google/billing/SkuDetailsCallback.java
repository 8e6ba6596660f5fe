/*
 * Receives the SKU details for a price change and opens Play's price-change confirmation dialog on
 * the helper's billing client. The dialog's result goes to a PriceChangeListener built on this
 * object, which exposes the helper and activity to the handlers after it. A failed or cancelled
 * query goes straight to the helper's error or cancel callback.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;

class SkuDetailsCallback implements ISDK.Callback<HashMap<String, SkuDetails>> {
    final GoogleSubsHelper googleSubsHelper;
    final Activity activity;
    SkuDetailsCallback(GoogleSubsHelper googleSubsHelper, Activity activity) {
        this.googleSubsHelper = googleSubsHelper;
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        googleSubsHelper.notifyCancel(activity);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        googleSubsHelper.notifyError(activity,errorInfo);
    }

    @Override
    public void onSuccess(HashMap<String, SkuDetails> skuDetailsHashMap) {
        if (skuDetailsHashMap != null && skuDetailsHashMap.size() > 0) {
            // Picks the entry for the helper's current product from the returned map; the log
            // shows "Null" when that key is absent.
            SkuDetails skuDetails = skuDetailsHashMap.get(googleSubsHelper.orderInfo.getProductId());
            BlackLog.showLogI("GPSubsHelper", "productId -> " + googleSubsHelper.orderInfo.getProductId() + " skuDetails ->" + (skuDetails == null ? "Null" : skuDetails.toString()));
            PriceChangeFlowParams priceChangeFlowParams = PriceChangeFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // Needs the client from the connection this request opened, since the dialog is
            // launched on the helper's current billingClient.
            googleSubsHelper.billingClient.launchPriceChangeConfirmationFlow(activity, priceChangeFlowParams, new PriceChangeListener(this));
        } else {
            // A null or empty map ends the flow with a state-0 error.
            googleSubsHelper.notifyError(activity, new ErrorInfo(0,"HashMap<String, SkuDetails> == null || .size() <= 0"));
        }
    }
}
