package com.welnemex.sdk.core.thirdparty.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.StorePayCallback;
import com.welnemex.sdk.core.thirdparty.amazon.order.AmazonInAppDbHelper;
import com.welnemex.sdk.core.thirdparty.amazon.order.AmazonReceiptConsumer;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Amazon in-app purchases: product prices, purchases and the recovery at start-up. A receipt
 * carries no SDK order id, so the pay result is recorded, with the Appstore user id as its
 * signature, before anything else runs; the receipt is fulfilled once the SDK server logged it.
 */
public class AmazonApi {
    private static final String TAG = "AmazonApi";
    private static AmazonApi instance;
    /**
     * The callers of the product-data requests still unanswered, by request id.
     */
    private final Map<RequestId, ISDK.Callback<HashMap<String, String>>> productRequests = new ConcurrentHashMap<>();
    /**
     * The purchases still waiting for the Appstore's answer, by request id.
     */
    private final Map<RequestId, AmazonPurchase> purchaseRequests = new ConcurrentHashMap<>();
    private final PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            ISDK.Callback<HashMap<String, String>> callback = productRequests.remove(response.getRequestId());
            BlackLog.showLogD(TAG, "onProductDataResponse -> " + response.getRequestStatus()
                    + " unavailable: " + response.getUnavailableSkus());
            if (callback == null) {
                return;
            }
            if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
                callback.onError(new ErrorInfo(response.getRequestStatus().ordinal(), "product data " + response.getRequestStatus()));
                return;
            }
            HashMap<String, String> prices = new HashMap<>();
            for (Product product : response.getProductData().values()) {
                RechargeControl.putProductPrice(prices, product.getSku(), product.getPrice());
            }
            callback.onSuccess(prices);
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse response) {
            AmazonPurchase purchase = purchaseRequests.remove(response.getRequestId());
            BlackLog.showLogD(TAG, "onPurchaseResponse -> " + response.getRequestStatus());
            if (purchase == null) {
                return;
            }
            switch (response.getRequestStatus()) {
                case SUCCESSFUL:
                    purchase.send(response.getReceipt(), response.getUserData().getUserId());
                    break;
                case FAILED:
                    // the Appstore answers FAILED when the player backs out of its purchase screen
                    purchase.onCancel();
                    break;
                default:
                    purchase.onError(new ErrorInfo(response.getRequestStatus().ordinal(), "purchase " + response.getRequestStatus()));
                    break;
            }
        }

        /**
         * No receipt is fulfilled here: one with its pay result recorded is fulfilled by the reissue
         * handler once the SDK server answered; one with no record stays unfulfilled.
         */
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
            BlackLog.showLogD(TAG, "onPurchaseUpdatesResponse -> " + response.getRequestStatus());
            if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
                return;
            }
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            }
        }
    };

    public static synchronized AmazonApi getInstance() {
        if (instance == null) {
            instance = new AmazonApi();
        }
        return instance;
    }

    /**
     * Recovers the purchases left unsent: the reissue handler sends their recorded pay results and
     * fulfils each receipt once the SDK server answered.
     */
    public void init(Context context) {
        PurchasingService.registerListener(context.getApplicationContext(), purchasingListener);
        PurchasingService.getPurchaseUpdates(false);
        RechargeControl.startOrderReissueHandler(context);
    }

    /**
     * The prices of the products the Appstore sells: each value is {"productId":..,"price":..} as
     * JSON; skus it does not sell are left out.
     */
    public void queryInAppProducts(Activity act, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
        PurchasingService.registerListener(act.getApplicationContext(), purchasingListener);
        productRequests.put(PurchasingService.getProductData(new HashSet<>(skuList)), callback);
    }

    /**
     * Buys the order's product; a receipt that comes back goes to the SDK server, and callback gets
     * the result on the main thread.
     */
    public void startInAppBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        PurchasingService.registerListener(act.getApplicationContext(), purchasingListener);
        purchaseRequests.put(PurchasingService.purchase(iabOrderInfo.getProductId()), new AmazonPurchase(act, iabOrderInfo, callback));
    }

    /**
     * One purchase: its receipt is recorded and sent for the order, and fulfilled when the order
     * flow consumes.
     */
    private static class AmazonPurchase extends StorePayCallback implements RechargeControl.SendOrderListener {
        private final Activity act;
        private final IabOrderInfo iabOrderInfo;
        private Receipt receipt;

        AmazonPurchase(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
            super(act, "amazon", callback);
            this.act = act;
            this.iabOrderInfo = iabOrderInfo;
        }

        void send(Receipt paid, String amazonUserId) {
            receipt = paid;
            RechargeEntity.IabPayResultRequest request = new RechargeEntity.IabPayResultRequest(act,
                    iabOrderInfo.getOrderId(), receipt.toJSON().toString(), amazonUserId, "amazon");
            try {
                new AmazonInAppDbHelper(act).insertPayResult(request);
            } catch (Exception e) {
                RechargeControl.sendPayRequestLogData(act, request, -6006, "AmazonDB InsertPayResult Exception");
            }
            RechargeControl.sendOrderToServerFlow(act, request, iabOrderInfo, this);
        }

        @Override
        public void purchaseConsume(RechargeControl.ConsumeListener listener) {
            AmazonReceiptConsumer.consumeReceipt(receipt);
            listener.resume();
        }
    }
}
