// Stand-in for com.amazon.device.iap.PurchasingService (Amazon IAP 2.x): product data from the
// in-memory store in AmazonStandIn; every answer is posted to the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.RequestId;

import java.util.Set;

public final class PurchasingService {
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** As the library: a listener must be registered first. */
    public static RequestId getProductData(Set<String> skus) {
        final PurchasingListener target = listener;
        if (target == null) {
            throw new IllegalStateException("You must register a PurchasingListener before invoking this operation");
        }
        final RequestId requestId = new RequestId();
        final ProductDataResponse response = AmazonStandIn.productData(requestId, skus);
        new Handler(Looper.getMainLooper()).post(() -> target.onProductDataResponse(response));
        return requestId;
    }
}
