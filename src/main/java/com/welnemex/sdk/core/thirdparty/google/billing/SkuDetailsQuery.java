/*
 * Looks up product details in one of two ways. The public entry reuses the shared client when it
 * reports ready; otherwise it builds and connects a client of its own and runs the same query once
 * setup answers OK. Both paths end in the second overload, which turns the store's list into a map
 * keyed by product id and reports through the callback. Nothing is kept between calls, and each
 * call that misses the shared client creates a new one.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Queries the store's details of products through the client that OrderMissedRemedialer holds, or
 * through a client of its own while that one is not ready (still connecting at start-up, or
 * disconnected); onSuccess gets them by product id, onError any store answer but OK.
 */
public class SkuDetailsQuery {

    public void querySkuDetails(Activity act, final String[] skus, final String skuType, final ISDK.Callback<HashMap<String, SkuDetails>> callback) {
        BillingClient billingClient = OrderMissedRemedialer.getInstance().getBillingClient();
        // Null covers the shared client not existing yet, and isReady false covers it still
        // connecting or having dropped. In either case a local client is used, so the query does
        // not wait on the shared one.
        if (billingClient != null && billingClient.isReady()) {
            querySkuDetails(billingClient, skus, skuType, callback);
            return;
        }
        // The purchase-update listener is empty because this client is only used for the detail
        // query below, never for a purchase flow.
        final BillingClient ownClient = BillingClient.newBuilder(act).enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    }
                }).build();
        ownClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails(ownClient, skus, skuType, callback);
                } else {
                    // A failed setup reports its code and debug message as the error, and no query
                    // is attempted.
                    callback.onError(new ErrorInfo(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A later disconnect is only logged and does not reach the callback.
                BlackLog.showLogD("SkuDetailsQuery", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Through billingClient, which is connected.
     */
    public void querySkuDetails(BillingClient billingClient, String[] skus, String skuType, final ISDK.Callback<HashMap<String, SkuDetails>> callback) {
        // skuType is passed through as given, for example BillingClient.SkuType.INAPP or SUBS.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                BlackLog.showLogD("SkuDetailsQuery", "querySkuDetails -> " + billingResult);
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    callback.onError(new ErrorInfo(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                    return;
                }
                // An OK answer with a null list gives an empty map rather than an error. If a
                // product id appears twice, the last details are kept.
                HashMap<String, SkuDetails> map = new HashMap<>();
                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        map.put(details.getSku(), details);
                    }
                }
                callback.onSuccess(map);
            }
        });
    }
}
