/*
 * Fetches ONE store prices for a list of product ids. It opens a purchase client keyed with the
 * game's licence key, queries once setup succeeds, and ends the connection after either a failed
 * setup or the query's answer. The callback gets either an error carrying the store's code and
 * message, or a map filled by RechargeControl.putProductPrice for each returned product. Each call
 * builds and releases its own client, so nothing is shared between calls.
 */
package com.welnemex.sdk.core.thirdparty.onestore.order;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ONE store product prices, on a client of its own for the one query: each value is
 * {"productId":..,"price":..} as JSON; onError any store answer but OK.
 */
public class OneStoreProductQuery {
    private static final String TAG = "OneStoreProductQuery";

    public void query(Activity act, final ArrayList<String> skuIds, final String productType, final ISDK.Callback<HashMap<String, String>> callback) {
        final PurchaseClient purchaseClient = PurchaseClient.newBuilder(act)
                .setBase64PublicKey(GameConfig.getOneStoreLicenseKey()).build();
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                if (!iapResult.isSuccess()) {
                    // The connection is ended before reporting, so the client that failed setup is
                    // released.
                    purchaseClient.endConnection();
                    callback.onError(new ErrorInfo(iapResult.getResponseCode(), iapResult.getMessage()));
                    return;
                }
                ProductDetailsParams params = ProductDetailsParams.newBuilder().setProductIdList(skuIds)
                        .setProductType(productType).build();
                purchaseClient.queryProductDetailsAsync(params, new ProductDetailsListener() {
                    @Override
                    public void onProductDetailsResponse(IapResult result, List<ProductDetail> productDetails) {
                        // The connection is ended first, whatever the result, because this client
                        // serves only this one query.
                        purchaseClient.endConnection();
                        BlackLog.showLogD(TAG, "queryProductDetailsAsync -> " + result);
                        if (!result.isSuccess()) {
                            callback.onError(new ErrorInfo(result.getResponseCode(), result.getMessage()));
                            return;
                        }
                        // The map is filled by putProductPrice per product id; an empty product
                        // list gives an empty map.
                        HashMap<String, String> prices = new HashMap<>();
                        for (ProductDetail detail : productDetails) {
                            RechargeControl.putProductPrice(prices, detail.getProductId(), detail.getPrice());
                        }
                        callback.onSuccess(prices);
                    }
                });
            }

            @Override
            public void onServiceDisconnected() {
                // Disconnects are only logged; the callback is not told.
                BlackLog.showLogD(TAG, "onServiceDisconnected");
            }
        });
    }
}
