// Stand-in for com.gaa.sdk.iap.ProductDetailsListener (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

import java.util.List;

public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult iapResult, List<ProductDetail> productDetails);
}
