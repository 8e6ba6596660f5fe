/*
 * Runs a Facebook cloud-gaming purchase: InAppPurchaseHelper.purchaseProduct hands back the
 * purchase as JSON, whose purchaseToken is kept for the later consume. The purchase and the order
 * then go through RechargeControl.sendOrderToServerFlow, with a StorePayCallback subclass as
 * listener. That listener reports the outcome on the main thread and consumes by token when the
 * flow asks. Store errors and cancels go straight to the caller's callback.
 */
package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;

import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.StorePayCallback;
import com.welnemex.sdk.core.thirdparty.facebook.purchase.InAppPurchaseHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook cloud-gaming purchases, over InAppPurchaseHelper: the purchase is recorded, sent to the
 * SDK server and consumed when the order flow asks.
 */
public class FacebookCloudApi {
    private static FacebookCloudApi instance;

    /**
     * Lazily creates the one shared instance; synchronized so that two first calls at once still
     * make only one.
     */
    public static synchronized FacebookCloudApi getInstance() {
        if (instance == null) {
            instance = new FacebookCloudApi();
        }
        return instance;
    }

    /**
     * callback gets the result on the main thread; a purchase the store refused is never answered
     * (InAppPurchaseHelper.purchaseProduct reports only purchases).
     */
    public void startInAppPay(final Activity act, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> callback) {
        InAppPurchaseHelper.purchaseProduct(act, iabOrderInfo, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String purchase) {
                final String purchaseToken;
                try {
                    // The token is read before anything is sent, because purchaseConsume needs it;
                    // a purchase JSON without a purchaseToken ends the flow here.
                    purchaseToken = new JSONObject(purchase).getString("purchaseToken");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // A local class, so that purchaseConsume can capture act and purchaseToken; its
                // results carry "fbcloud" as pay_type.
                class FacebookPurchase extends StorePayCallback implements RechargeControl.SendOrderListener {
                    FacebookPurchase() {
                        super(act, "fbcloud", callback);
                    }

                    @Override
                    public void purchaseConsume(RechargeControl.ConsumeListener listener) {
                        InAppPurchaseHelper.consumePurchaseWithListener(act, purchaseToken, listener);
                    }
                }
                // The request that recordPayResult builds from the purchase and the order is what
                // the order flow sends to the SDK server; FacebookPurchase then reports and
                // consumes.
                RechargeControl.sendOrderToServerFlow(act, InAppPurchaseHelper.recordPayResult(act, purchase, iabOrderInfo, null),
                        iabOrderInfo, new FacebookPurchase());
            }

            @Override
            public void onError(ErrorInfo error) {
                // Store errors pass through as they are, on whatever thread the helper answers on;
                // unlike StorePayCallback.onError, they are not reported to the SDK server.
                callback.onError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * Consumes a purchase by its token outside the order flow; callback gets InAppPurchaseHelper's
     * answer.
     */
    public void consumePurchase(Context ctx, String purchaseToken, ISDK.Callback<String> callback) {
        InAppPurchaseHelper.consumePurchase(ctx, purchaseToken, callback);
    }
}
