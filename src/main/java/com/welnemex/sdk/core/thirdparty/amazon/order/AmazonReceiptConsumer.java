package com.welnemex.sdk.core.thirdparty.amazon.order;

import com.amazon.device.iap.model.Receipt;

/**
 * Fulfils Amazon receipts. Plain body, filled by a later change.
 */
public class AmazonReceiptConsumer {

    public static void consumeReceipt(Receipt receipt) {
    }
}
