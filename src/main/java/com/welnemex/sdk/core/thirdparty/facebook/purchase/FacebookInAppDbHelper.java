package com.welnemex.sdk.core.thirdparty.facebook.purchase;

import android.content.Context;

import com.welnemex.sdk.core.data.entity.RechargeEntity;

import java.util.ArrayList;

/**
 * Facebook cloud pay results waiting to reach the SDK server. Plain bodies, filled by a later change.
 */
public class FacebookInAppDbHelper {

    public FacebookInAppDbHelper(Context ctx) {
    }

    public boolean hasOrder(String sdkOrderId) {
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
