package com.welnemex.sdk.core.thirdparty.amazon.model;

import com.amazon.device.iap.internal.model.ReceiptBuilder;

/**
 * Rebuilds an Amazon receipt from its stored JSON. Plain body, filled by a later change.
 */
public class AmazonReceiptBuilderImpl extends ReceiptBuilder {

    public AmazonReceiptBuilderImpl(String originalJson, String signature) {
    }
}
