// Stand-in for com.amazon.device.iap.model.FulfillmentResult (Amazon IAP 2.x).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
