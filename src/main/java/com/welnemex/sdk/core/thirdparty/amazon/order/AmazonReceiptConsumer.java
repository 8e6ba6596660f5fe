/*
 * Marks one Amazon receipt as FULFILLED with the Appstore, by its receipt id;
 * AmazonPurchase.purchaseConsume calls it when the order flow asks for the purchase to be
 * consumed.
 */
package com.welnemex.sdk.core.thirdparty.amazon.order;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.black.tools.log.BlackLog;

/**
 * Fulfils Amazon receipts: the Appstore then counts the purchase as delivered.
 */
public class AmazonReceiptConsumer {

    public static void consumeReceipt(Receipt receipt) {
        BlackLog.showLogD("AmazonReceiptConsumer", "notifyFulfillment -> " + receipt.getReceiptId());
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }
}
