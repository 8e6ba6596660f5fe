/*
 * Drives a single ONE store in-app purchase. startPurchase stores the activity, the order and a
 * StorePayCallback in fields, then connects a client that reports back to this object.
 * launchPurchase opens the purchase flow once setup succeeds. The flow's result comes back through
 * onPurchasesUpdated, which ends the connection and then cancels, fails, or forwards the matched
 * purchase to OneStoreOrderUtils.sendOrderToServer. An already-owned answer triggers one round of
 * querying and clearing the held purchase through OneStoreOrderUtils.launchNewOrder, after which
 * launchPurchase runs again.
 */
package com.welnemex.sdk.core.thirdparty.onestore.order;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesListener;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.StorePayCallback;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.List;

/**
 * One ONE store purchase, on a client of its own, with the SDK order id as developer payload. The
 * purchase goes to the SDK server through OneStoreOrderUtils.sendOrderToServer. A purchase of the
 * product still held from before blocks the buy: it is recorded and consumed
 * (OneStoreOrderUtils.launchNewOrder), then the buy is tried once more.
 */
public class OneStorePurchaseHelper implements PurchasesUpdatedListener {
    private static final String TAG = "OneStorePurchaseHelper";
    private Activity act;
    private IabOrderInfo iabOrderInfo;
    private StorePayCallback callback;
    private PurchaseClient purchaseClient;
    /**
     * Set on the first already-owned answer and never cleared, so the owned-purchase round runs at
     * most once per instance.
     */
    private boolean retried;

    public void startPurchase(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        this.act = act;
        this.iabOrderInfo = iabOrderInfo;
        // Wraps the caller's callback with the activity and the "onestore" tag; the outcomes below
        // are reported through this wrapper.
        this.callback = new StorePayCallback(act, "onestore", callback);
        purchaseClient = PurchaseClient.newBuilder(act).setBase64PublicKey(GameConfig.getOneStoreLicenseKey())
                .setListener(this).build();
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                if (iapResult.isSuccess()) {
                    // launchPurchase is only reached from here and from the retry below, so the
                    // flow runs on a client whose setup reported success.
                    launchPurchase();
                } else {
                    fail(iapResult);
                }
            }

            @Override
            public void onServiceDisconnected() {
                BlackLog.showLogD(TAG, "onServiceDisconnected");
            }
        });
    }

    private void launchPurchase() {
        PurchaseFlowParams params = PurchaseFlowParams.newBuilder().setProductId(iabOrderInfo.getProductId())
                .setProductType(PurchaseClient.ProductType.INAPP).setProductName(iabOrderInfo.getProductName())
                .setDeveloperPayload(iabOrderInfo.getOrderId()).build();
        // A successful launch does nothing more here; the outcome of the purchase arrives through
        // onPurchasesUpdated.
        final IapResult result = purchaseClient.launchPurchaseFlow(act, params);
        BlackLog.showLogD(TAG, "launchPurchaseFlow -> " + result);
        // Example: the first launch answers RESULT_ITEM_ALREADY_OWNED while retried is false, so
        // the held purchase is looked up. If the second launch answers the same, retried is now
        // true, and the answer falls to the failure branch below.
        if (result.getResponseCode() == PurchaseClient.ResponseCode.RESULT_ITEM_ALREADY_OWNED && !retried) {
            retried = true;
            purchaseClient.queryPurchasesAsync(PurchaseClient.ProductType.INAPP, new PurchasesListener() {
                @Override
                public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchases) {
                    // The query's own result code is not checked. A failed or empty query finds
                    // nothing, and the original already-owned result is reported.
                    PurchaseData owned = find(purchases);
                    if (owned == null) {
                        fail(result);
                        return;
                    }
                    OneStoreOrderUtils.launchNewOrder(act, owned, iabOrderInfo, new ISDK.Callback<IabOrderInfo>() {
                        @Override
                        public void onSuccess(IabOrderInfo orderInfo) {
                            // Once the held purchase is recorded and consumed, the product can be
                            // bought again, so the same order is launched anew with retried
                            // already true.
                            launchPurchase();
                        }

                        @Override
                        public void onError(ErrorInfo error) {
                            callback.onError(error);
                        }

                        @Override
                        public void onCancel() {
                            callback.onCancel();
                        }
                    });
                }
            });
        } else if (!result.isSuccess()) {
            fail(result);
        }
    }

    @Override
    public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
        BlackLog.showLogD(TAG, "onPurchasesUpdated -> " + iapResult);
        // The connection is ended before branching, since each branch below finishes this
        // purchase.
        purchaseClient.endConnection();
        PurchaseData purchase = find(purchases);
        // Cancellation is checked first, so it is reported as onCancel rather than as an error.
        if (iapResult.getResponseCode() == PurchaseClient.ResponseCode.RESULT_USER_CANCELED) {
            callback.onCancel();
        } else if (!iapResult.isSuccess() || purchase == null) {
            fail(iapResult);
        } else {
            OneStoreOrderUtils.sendOrderToServer(act, purchase, iabOrderInfo, callback);
        }
    }

    /**
     * The purchase of the order's product, or null.
     */
    private PurchaseData find(List<PurchaseData> purchases) {
        if (purchases != null) {
            for (PurchaseData purchase : purchases) {
                // Matches on product id only, and the first purchase of that product in the list
                // wins.
                if (iabOrderInfo.getProductId().equals(purchase.getProductId())) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private void fail(IapResult iapResult) {
        // Ends the connection before reporting the store's code and message as the error.
        purchaseClient.endConnection();
        callback.onError(new ErrorInfo(iapResult.getResponseCode(), iapResult.getMessage()));
    }
}
