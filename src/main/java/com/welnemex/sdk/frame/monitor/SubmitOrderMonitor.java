package com.welnemex.sdk.frame.monitor;

import com.welnemex.sdk.core.data.info.IabOrderInfo;

/**
 * RechargeControl delivers here each order that the SDK server accepted. Nothing in this SDK
 * watches submitted orders, so nothing is kept.
 */
public class SubmitOrderMonitor {

    public static void forEach(IabOrderInfo iabOrderInfo) {
    }
}
