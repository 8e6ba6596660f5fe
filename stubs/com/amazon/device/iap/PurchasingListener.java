// Stand-in for com.amazon.device.iap.PurchasingListener (Amazon IAP 2.x): the product-data answer.
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;

public interface PurchasingListener {
    void onProductDataResponse(ProductDataResponse productDataResponse);
}
