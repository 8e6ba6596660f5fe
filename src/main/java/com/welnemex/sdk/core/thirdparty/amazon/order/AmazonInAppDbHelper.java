package com.welnemex.sdk.core.thirdparty.amazon.order;

import android.content.Context;

import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

/**
 * Amazon pay results waiting to reach the SDK server. Plain bodies, filled by a later change.
 */
public class AmazonInAppDbHelper {

    public AmazonInAppDbHelper(Context ctx) {
    }

    public boolean containsOrder(String sdkOrderId) {
        return false;
    }

    public void insertPayResult(RechargeEntity.IabPayResultRequest request) {
    }

    public void deleteOrder(RechargeEntity.IabPayResultRequest request) {
    }

    public ArrayList<RechargeEntity.IabPayResultRequest> getAllOrders() {
        return new ArrayList<>();
    }
}
