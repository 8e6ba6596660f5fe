package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;

/**
 * UG coins: the coin centre and paying with coins. Plain bodies, filled by a later change.
 */
public class UGCoinControl {

    public static void showUGCoinUseCenter(Activity act) {
    }

    public static void startInAppBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public static void consumeBuyTask(Activity act, IabOrderInfo iabOrderInfo, String twoPwd, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public static String makeUGCoinUrl(Activity act, String url) {
        return url;
    }

    public static void refreshUGCoinInfo(Context ctx) {
    }
}
