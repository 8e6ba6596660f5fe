package com.welnemex.sdk.core.data.db;

import android.content.Context;

import com.welnemex.sdk.core.data.entity.RechargeEntity;

/**
 * When each stored pay result may be sent again. Plain body, filled by a later change: every
 * stored result is due.
 */
public class OrderCallbackDbHelper {

    public OrderCallbackDbHelper(Context ctx) {
    }

    /**
     * -1: no longer to be sent (delete it); 1: send it now; anything else: not this round.
     */
    public int queryCallbackState(RechargeEntity.IabPayResultRequest request, boolean appLaunchRequestFirst) {
        return 1;
    }
}
