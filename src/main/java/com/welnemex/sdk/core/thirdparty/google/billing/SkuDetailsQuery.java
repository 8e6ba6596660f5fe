package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.welnemex.sdk.frame.ISDK;

import java.util.HashMap;

/**
 * Queries the store's details of products. Plain body, filled by a later change.
 */
public class SkuDetailsQuery {

    public void querySkuDetails(Activity act, String[] skus, String skuType, ISDK.Callback<HashMap<String, SkuDetails>> callback) {
        callback.onCancel();
    }
}
