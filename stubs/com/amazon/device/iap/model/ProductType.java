// Stand-in for com.amazon.device.iap.model.ProductType (Amazon IAP 2.x).
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE
}
