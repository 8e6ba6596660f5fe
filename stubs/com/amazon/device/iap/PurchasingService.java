// Stand-in for com.amazon.device.iap.PurchasingService (Amazon IAP 2.x): product data, purchases,
// purchase updates and fulfilment against the in-memory store in AmazonStandIn; every answer is
// posted to the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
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
        final PurchasingListener target = registered();
        final RequestId requestId = new RequestId();
        final ProductDataResponse response = AmazonStandIn.productData(requestId, skus);
        post(() -> target.onProductDataResponse(response));
        return requestId;
    }

    /** The Appstore's purchase screen for the sku: FAILED (the user backed out) unless approved. */
    public static RequestId purchase(String sku) {
        final PurchasingListener target = registered();
        final RequestId requestId = new RequestId();
        final PurchaseResponse response = AmazonStandIn.purchase(requestId, sku);
        post(() -> target.onPurchaseResponse(response));
        return requestId;
    }

    /** The receipts not fulfilled yet (reset is the same here: the store keeps no cursor). */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final PurchasingListener target = registered();
        final RequestId requestId = new RequestId();
        final PurchaseUpdatesResponse response = AmazonStandIn.purchaseUpdates();
        post(() -> target.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    /** FULFILLED takes the receipt out of the unfulfilled ones; no answer comes back. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        registered();
        if (fulfillmentResult == FulfillmentResult.FULFILLED) {
            AmazonStandIn.fulfil(receiptId);
        }
    }

    private static PurchasingListener registered() {
        if (listener == null) {
            throw new IllegalStateException("You must register a PurchasingListener before invoking this operation");
        }
        return listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
