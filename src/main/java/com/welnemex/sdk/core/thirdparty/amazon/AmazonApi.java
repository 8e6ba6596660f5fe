package com.welnemex.sdk.core.thirdparty.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.RequestId;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amazon in-app purchases. Plain bodies, filled by a later change, but for the product prices.
 */
public class AmazonApi {
    private static AmazonApi instance;
    /**
     * The callers of the product-data requests still unanswered, by request id.
     */
    private final Map<RequestId, ISDK.Callback<HashMap<String, String>>> productRequests = new ConcurrentHashMap<>();
    private final PurchasingListener purchasingListener = new PurchasingListener() {
        @Override
        public void onProductDataResponse(ProductDataResponse response) {
            ISDK.Callback<HashMap<String, String>> callback = productRequests.remove(response.getRequestId());
            BlackLog.showLogD("AmazonApi", "onProductDataResponse -> " + response.getRequestStatus()
                    + " unavailable: " + response.getUnavailableSkus());
            if (callback == null) {
                return;
            }
            if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
                callback.onError(new ErrorInfo(response.getRequestStatus().ordinal(), "product data " + response.getRequestStatus()));
                return;
            }
            HashMap<String, String> prices = new HashMap<>();
            try {
                for (Product product : response.getProductData().values()) {
                    prices.put(product.getSku(), new JSONObject().put("productId", product.getSku())
                            .put("price", product.getPrice()).toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.onSuccess(prices);
        }
    };

    public static synchronized AmazonApi getInstance() {
        if (instance == null) {
            instance = new AmazonApi();
        }
        return instance;
    }

    /**
     * Recovers the purchases left unsent or unconsumed. Plain body, filled by a later change.
     */
    public void init(Context context) {
    }

    /**
     * The prices of the products the Appstore sells: each value is {"productId":..,"price":..} as
     * JSON; skus it does not sell are left out.
     */
    public void queryInAppProducts(Activity act, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
        PurchasingService.registerListener(act.getApplicationContext(), purchasingListener);
        productRequests.put(PurchasingService.getProductData(new HashSet<>(skuList)), callback);
    }

    public void startInAppBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        callback.onCancel();
    }
}
