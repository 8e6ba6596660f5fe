package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;

import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;

/**
 * Facebook cloud-gaming purchases. Plain bodies, filled by a later change.
 */
public class FacebookCloudApi {
    private static FacebookCloudApi instance;

    public static synchronized FacebookCloudApi getInstance() {
        if (instance == null) {
            instance = new FacebookCloudApi();
        }
        return instance;
    }

    public void startInAppPay(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public void consumerPurchase(Context ctx, String purchaseToken, ISDK.Callback<String> callback) {
    }
}
