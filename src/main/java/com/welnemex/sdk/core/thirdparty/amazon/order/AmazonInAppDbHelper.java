package com.welnemex.sdk.core.thirdparty.amazon.order;

import android.content.Context;

import com.welnemex.sdk.core.data.db.PayResultDbHelper;

/**
 * Amazon pay results waiting to reach the SDK server.
 */
public class AmazonInAppDbHelper extends PayResultDbHelper {

    public AmazonInAppDbHelper(Context ctx) {
        super(ctx, "amazon");
    }
}
