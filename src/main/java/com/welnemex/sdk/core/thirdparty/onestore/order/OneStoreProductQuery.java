package com.welnemex.sdk.core.thirdparty.onestore.order;

import android.app.Activity;

import com.welnemex.sdk.frame.ISDK;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ONE store product prices. Plain body, filled by a later change.
 */
public class OneStoreProductQuery {

    public void query(Activity act, ArrayList<String> skuIds, String productType, ISDK.Callback<HashMap<String, String>> callback) {
        callback.onCancel();
    }
}
