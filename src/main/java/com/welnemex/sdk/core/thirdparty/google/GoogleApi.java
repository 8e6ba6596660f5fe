package com.welnemex.sdk.core.thirdparty.google;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Google Play billing: prices, in-app and subscription purchases. Plain bodies, filled by a later
 * change.
 */
public class GoogleApi {
    private static GoogleApi instance;

    public static synchronized GoogleApi getInstance() {
        if (instance == null) {
            instance = new GoogleApi();
        }
        return instance;
    }

    public void getInAppProducts(Activity act, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
        getProducts(act, skuList, "inapp", callback);
    }

    public void getProducts(Activity act, ArrayList<String> skuList, String type, ISDK.Callback<HashMap<String, String>> callback) {
        callback.onCancel();
    }

    public void startInAppBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public void startSubsBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public void startTipsSubPriceChange(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public void startSubChangeOrder(Activity act, IabOrderInfo iabOrderInfo, String oldProductId, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public String convertPurchasObfuscatedProfileIdOfToDeveloperPayload(Purchase purchase) {
        return "";
    }
}
