package com.welnemex.sdk.core.thirdparty.onestore.order;

import android.content.Context;

import com.welnemex.sdk.core.data.db.PayResultDbHelper;
import com.welnemex.sdk.core.data.entity.RechargeEntity;

/**
 * ONE store pay results waiting to reach the SDK server.
 */
public class OneStoreInAppDbHelper extends PayResultDbHelper {

    public OneStoreInAppDbHelper(Context ctx) {
        super(ctx, "onestore");
    }

    /**
     * Throws when the row cannot be written.
     */
    public void insertNewPayResult(RechargeEntity.IabPayResultRequest request) {
        insertPayResult(request);
    }
}
