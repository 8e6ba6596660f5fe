package com.welnemex.sdk.core.control;

import android.content.Context;

/**
 * Backup records of store orders. Its plain body is filled by a later change.
 */
public class SdCardFileControl {

    public static void saveIabOrder(Context ctx, String sdkOrderId, String content, String payType) {
    }
}
