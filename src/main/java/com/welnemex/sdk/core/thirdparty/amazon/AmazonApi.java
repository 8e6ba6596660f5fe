package com.welnemex.sdk.core.thirdparty.amazon;

import android.app.Activity;

import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Amazon in-app purchases. Plain bodies, filled by a later change.
 */
public class AmazonApi {
    private static AmazonApi instance;

    public static synchronized AmazonApi getInstance() {
        if (instance == null) {
            instance = new AmazonApi();
        }
        return instance;
    }

    public void queryInAppProducts(Activity act, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
    }

    public void startInAppBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }
}
