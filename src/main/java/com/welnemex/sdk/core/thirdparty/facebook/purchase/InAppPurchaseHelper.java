/*
 * Wraps the Facebook cloud-gaming in-app purchase library. Each public call sends an asynchronous
 * request with the application context and routes the GraphResponse to a private handler, which
 * turns it into an ISDK callback or listener call. Initialization waits for the library to be
 * ready, then replays purchases still held by the store. Each one is recorded as a pay-result row
 * keyed by SDK order plus payment id and then consumed, and finally the order reissue handler is
 * started. recordPayResult accepts a database helper from its caller and creates one when given
 * null.
 */
package com.welnemex.sdk.core.thirdparty.facebook.purchase;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.cloudgaming.DaemonRequest;
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseHelper {
    /**
     * On success, purchases the store still holds are replayed (recorded and consumed) before the
     * reissue handler starts, once their query has answered. On error nothing runs and nothing is
     * retried here.
     */
    private static void onInitResult(Context context, GraphResponse response) {
        if (response.getError() == null) {
            BlackLog.showLogD("onReady success");
            consumeStoredPurchases(context);
        }
    }

    public static void init(final Context context) {
        // The library gets the application context, while the handler keeps the context as passed,
        // which later reaches recordPayResult and the reissue handler.
        final Context ctx = context.getApplicationContext();
        InAppPurchaseLibrary.onReady(ctx, null, response -> onInitResult(context, response));
    }

    private static void onPurchasesResult(ISDK.Callback callback, GraphResponse response) {
        // Maps productID to the full purchase JSON; a later entry with the same productID replaces
        // an earlier one, and an entry without productID is skipped.
        HashMap hashMap = new HashMap();
        FacebookRequestError error = response.getError();
        if (error == null && response.getJSONArray() != null) {
            JSONArray result = response.getJSONArray();
            for (int i = 0; i < result.length(); i++) {
                try {
                    JSONObject json = result.getJSONObject(i);
                    String sProductId = json.getString("productID");
                    hashMap.put(sProductId, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // onSuccess runs even on a request error or a missing array, then with an empty map, so
        // callers cannot tell a failed query from having no purchases.
        callback.onSuccess(hashMap);
    }

    private static void onPurchaseResult(ISDK.Callback<String> callback, GraphResponse response) {
        FacebookRequestError error = response.getError();
        // On a request error, or when any of the three fields is missing, the callback gets no
        // call at all, so a caller waiting on it hears nothing.
        if (error == null) {
            JSONObject result = null;
            try {
                result = response.getJSONObject();
                // the purchase must carry these fields, otherwise it is not reported
                String purchaseToken = result.getString("purchaseToken");
                String signedRequest = result.getString("signedRequest");
                String productId = result.getString("productID");
                // The string form of the whole GraphResponse is passed on, not the purchase
                // object's JSON.
                callback.onSuccess(response.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void onCatalogResult(ISDK.Callback callback, GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error != null || response.getJSONArray() == null) {
            // Unlike the purchases query, a failed catalog request is reported through onError,
            // with code 0.
            callback.onError(new ErrorInfo(0, "getCatalog error"));
            return;
        }

        HashMap hashMap = new HashMap();
        JSONArray result = response.getJSONArray();
        for (int i = 0; i < result.length(); i++) {
            try {
                JSONObject json = result.getJSONObject(i);
                String sProductId = json.getString("productID");
                hashMap.put(sProductId, json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        callback.onSuccess(hashMap);
    }

    /**
     * If building the params throws, neither the purchase request nor the callback runs. The SDK
     * order id goes as developer payload, so that a purchase left stored names its order.
     */
    public static void purchaseProduct(Activity activity, IabOrderInfo orderInfo, ISDK.Callback<String> callback) {
        Context ctx = activity.getApplicationContext();
        try {
            // The same payload comes back as developerPayload in getPurchases, where
            // consumeStoredPurchases reads it as the order id.
            JSONObject params = new JSONObject().put("productID", orderInfo.getProductId()).put("developerPayload", orderInfo.getOrderId());
            InAppPurchaseLibrary.purchase(ctx, params, response -> onPurchaseResult(callback, response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void queryPurchases(Activity activity, ArrayList<String> productList, ISDK.Callback<HashMap<String, String>> callback) {
        Context ctx = activity.getApplicationContext();
        // The request is sent with null parameters; results are keyed by productID in
        // onPurchasesResult.
        InAppPurchaseLibrary.getPurchases(ctx, null, response -> onPurchasesResult(callback, response));
    }

    public static void queryCatalog(Activity activity, ArrayList<String> productList, ISDK.Callback<HashMap<String, String>> callback) {
        Context ctx = activity.getApplicationContext();
        // On success the map holds productID to the catalog item's JSON; on error onError runs
        // instead.
        InAppPurchaseLibrary.getCatalog(ctx, null, response -> onCatalogResult(callback, response));
    }

    /**
     * Each stored purchase is passed on to recordPayResult with the order its developer payload
     * names, and consumed once recorded; then the reissue handler sends the rows. An entry without
     * productID throws before that call and is skipped, one without payload is not recorded. A
     * failed query only starts the reissue handler.
     */
    private static void consumeStoredPurchases(Context context) {
        Context ctx = context.getApplicationContext();
        InAppPurchaseLibrary.getPurchases(ctx, null, new DaemonRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null || response.getJSONArray() == null) {
                    RechargeControl.startOrderReissueHandler(context);
                    return;
                }

                JSONArray result = response.getJSONArray();
                for (int i = 0; i < result.length(); i++) {
                    try {
                        JSONObject json = result.getJSONObject(i);
                        String productId = json.getString("productID");
                        IabOrderInfo orderInfo = new IabOrderInfo(new OrderInfo());
                        // optString yields an empty string when the payload is absent, and
                        // hasOrderId then decides whether recordPayResult gets the order or null.
                        orderInfo.setOrderId(json.optString("developerPayload"));
                        // A null database helper makes recordPayResult open a new one for each
                        // entry; the consume call carries no callback, so its outcome is not
                        // reported.
                        if (recordPayResult(context, json.toString(), orderInfo.hasOrderId() ? orderInfo : null, null) != null) {
                            consumePurchase(context, json.getString("purchaseToken"), null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The consume requests above are asynchronous, so some may still be pending when
                // the reissue handler starts.
                RechargeControl.startOrderReissueHandler(context);
            }
        });
    }

    /**
     * Sends the consume request for one purchase token; a null callback is allowed, and only
     * success is reported, with no call on error.
     */
    public static void consumePurchase(Context context, String purchaseToken, ISDK.Callback<String> callback) {
        Context ctx = context.getApplicationContext();
        try {
            JSONObject params = new JSONObject().put("purchaseToken", purchaseToken);
            InAppPurchaseLibrary.consumePurchase(ctx, params, response -> onConsumeResult(callback, response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onConsumeResult(ISDK.Callback callback, GraphResponse response) {
        FacebookRequestError error = response.getError();

        if (error == null && callback != null) callback.onSuccess("suceess");
    }

    /**
     * Sends the same consume request as consumePurchase but resumes the given listener on success;
     * on a request error or a JSON failure the listener is never resumed.
     */
    public static void consumePurchaseWithListener(Activity activity, String purchaseToken, RechargeControl.ConsumeListener listener) {
        Context ctx = activity.getApplicationContext();
        try {
            JSONObject params = new JSONObject().put("purchaseToken", purchaseToken);
            InAppPurchaseLibrary.consumePurchase(ctx, params,
                    response -> onConsumeListenerResult(listener, response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void onConsumeListenerResult(RechargeControl.ConsumeListener listener, GraphResponse response) {
        FacebookRequestError error = response.getError();
        if (error == null && listener != null) listener.resume();
    }

    /**
     * Builds the pay-result request for one purchase JSON and makes sure a row for it exists in
     * the local database. Returns the request, or null when an input is null or the JSON cannot be
     * read.
     */
    public static RechargeEntity.IabPayResultRequest recordPayResult(Context context, String purchase, IabOrderInfo orderInfo, FacebookInAppDbHelper payResultDbHelper) {
        if (context == null || purchase == null || orderInfo == null) {
            return null;
        }

        if (payResultDbHelper == null) {
            payResultDbHelper = new FacebookInAppDbHelper(context);
        }

        RechargeEntity.IabPayResultRequest newPayResult;
        try {
            JSONObject root = new JSONObject(purchase);
            // The key joins the SDK order id and the store's paymentID without a separator, e.g.
            // order A1 with paymentID 9001 gives A19001; a missing paymentID throws, and the
            // method then returns null.
            String orderId = orderInfo.getOrderId() + root.getString("paymentID");

            newPayResult = new RechargeEntity.IabPayResultRequest(context, orderId, purchase, purchase, "fbcloud");
            boolean exist = payResultDbHelper.hasOrder(orderId);

            // An existing row means the order is already recorded, so the request is returned
            // without a second insert, and consumeStoredPurchases still consumes the purchase.
            if (exist) {
                BlackLog.showLogD("insertOrderToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> "+orderId+" -> 直接生成。");
                return newPayResult;
            }

            BlackLog.showLogD("insertOrderToDB order = " + orderId + " is missed, so notify OffOrder To SDK Server");

            try {
                    // A failed insert is reported with code -6006 but the request is still
                    // returned, so consumeStoredPurchases goes on to consume the purchase although
                    // no row was saved.
                    payResultDbHelper.insertPayResult(newPayResult);
            } catch (Exception e) {
                    RechargeControl.sendPayRequestLogData(context, newPayResult, -6006, "DB InsertNewPayResult Exception");
            }

            return newPayResult;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BlackLog.showLogD("insertOrderToDB error");
        return null;
    }
}
