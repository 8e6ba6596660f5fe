package com.welnemex.sdk.core.thirdparty.amazon;

import android.app.Activity;
import android.content.Context;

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

    /**
     * Recovers the purchases left unsent or unconsumed. Plain body, filled by a later change.
     */
    public void init(Context context) {
    }

    public void queryInAppProducts(Activity act, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
    }

    public void startInAppBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }
}
