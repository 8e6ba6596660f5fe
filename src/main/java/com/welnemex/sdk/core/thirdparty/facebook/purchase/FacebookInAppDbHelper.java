package com.welnemex.sdk.core.thirdparty.facebook.purchase;

import android.content.Context;

import com.welnemex.sdk.core.data.db.PayResultDbHelper;

/**
 * Facebook cloud pay results waiting to reach the SDK server.
 */
public class FacebookInAppDbHelper extends PayResultDbHelper {

    public FacebookInAppDbHelper(Context ctx) {
        super(ctx, "fbcloud");
    }

    public boolean hasOrder(String sdkOrderId) {
        return containsOrder(sdkOrderId);
    }
}
