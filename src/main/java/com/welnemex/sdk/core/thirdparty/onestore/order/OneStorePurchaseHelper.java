package com.welnemex.sdk.core.thirdparty.onestore.order;

import android.app.Activity;

import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;

/**
 * One ONE store purchase. Plain body, filled by a later change.
 */
public class OneStorePurchaseHelper {

    public void startPurchase(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }
}
