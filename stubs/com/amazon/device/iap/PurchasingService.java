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

    public static RequestId getProductData(Set<String> skus) {
        final PurchasingListener target = listener;
        final RequestId requestId = new RequestId();
        final ProductDataResponse response = AmazonStandIn.productData(requestId, skus);
        post(() -> target.onProductDataResponse(response));
        return requestId;
    }

    /** The Appstore's purchase screen for the sku: FAILED (the user backed out) unless approved. */
    public static RequestId purchase(String sku) {
        final PurchasingListener target = listener;
        final RequestId requestId = new RequestId();
        final PurchaseResponse response = AmazonStandIn.purchase(requestId, sku);
        post(() -> target.onPurchaseResponse(response));
        return requestId;
    }

    /** A successful answer with no more to come; its caller reads no receipts from it. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final PurchasingListener target = listener;
        final RequestId requestId = new RequestId();
        final PurchaseUpdatesResponse response = AmazonStandIn.purchaseUpdates();
        post(() -> target.onPurchaseUpdatesResponse(response));
        return requestId;
    }

    /** Takes the receipt out of the unfulfilled ones; no answer comes back. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        AmazonStandIn.fulfil(receiptId);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
