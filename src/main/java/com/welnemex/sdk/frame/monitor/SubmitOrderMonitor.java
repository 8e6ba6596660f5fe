package com.welnemex.sdk.frame.monitor;

import com.welnemex.sdk.core.data.info.IabOrderInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps each order that the SDK server accepted in this process, by its SDK order id, so that a
 * purchase coming back from a store with that id finds the order it pays.
 */
public class SubmitOrderMonitor {
    private static final Map<String, IabOrderInfo> orders = new ConcurrentHashMap<>();

    public static void forEach(IabOrderInfo iabOrderInfo) {
        if (iabOrderInfo != null && iabOrderInfo.hasOrderId()) {
            orders.put(iabOrderInfo.getOrderId(), iabOrderInfo);
        }
    }

    /**
     * The accepted order of that SDK order id; null when this process submitted none.
     */
    public static IabOrderInfo find(String sdkOrderId) {
        return sdkOrderId == null ? null : orders.get(sdkOrderId);
    }
}
