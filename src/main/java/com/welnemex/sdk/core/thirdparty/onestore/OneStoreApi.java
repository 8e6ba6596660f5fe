/*
 * Entry point for ONE store in-app billing. init reconnects to ONE store to recover purchases left
 * unconsumed and starts RechargeControl's order reissue handler. Product queries and purchases go
 * to a new OneStoreProductQuery or OneStorePurchaseHelper on each call. Only init is guarded by
 * the class check; the query and buy methods call the library directly.
 */
package com.welnemex.sdk.core.thirdparty.onestore;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.PurchaseClient;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.onestore.order.OneStoreMissedOrderRemedialer;
import com.welnemex.sdk.core.thirdparty.onestore.order.OneStoreProductQuery;
import com.welnemex.sdk.core.thirdparty.onestore.order.OneStorePurchaseHelper;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

public class OneStoreApi extends BaseThirdPartyApi {

    public final static String TAG = "OneStoreApi";

    private static OneStoreApi instance;

    private OneStoreApi() {

    }

    public static OneStoreApi getInstance() {
        if (null == instance) {
            synchronized (OneStoreApi.class) {
                if (null == instance) {
                    instance = new OneStoreApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        super.init();

        // Frame 2 is the caller of init. isClassRun checks it against PurchaseClient and returns
        // false, after logging the error, when the ONE store library cannot be loaded.
        final StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }

        OneStoreMissedOrderRemedialer.getInstance().resubmitOrder(context);
        // The reissue handler starts before the asynchronous connection and query finish; the
        // query starts it again once it has stored unconsumed orders.
        RechargeControl.startOrderReissueHandler(context);
    }

    @Override
    public boolean isClassRun(StackTraceElement element, Class... classes) {
        try {
            return super.isClassRun(element, PurchaseClient.class);
        } catch (NoClassDefFoundError | Exception error) {
            BlackLog.showLogW(TAG, error.toString());
            return false;
        }
    }

    public void queryInAppProducts(Activity activity, ArrayList<String> skuIds, final ISDK.Callback<HashMap<String, String>> callback) {
        new OneStoreProductQuery().query(activity, skuIds, "inapp", callback);
    }

    public void startInAppBuy(Activity activity, IabOrderInfo iabOrderInfo, final ISDK.Callback<String> callback) {
        final OneStorePurchaseHelper helper = new OneStorePurchaseHelper();
        helper.startPurchase(activity, iabOrderInfo, callback);
    }

}
