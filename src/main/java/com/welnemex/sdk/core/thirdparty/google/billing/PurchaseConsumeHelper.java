/*
 * Static helpers that store Google Play purchases locally, build the pay-result requests sent to
 * the SDK server, and consume in-app purchase tokens through the BillingClient held by
 * OrderMissedRemedialer. The in-app and subscription flows each build a request and pass it to
 * RechargeControl.sendOrderToServerFlow. That flow calls back into purchaseConsume when
 * consumption is wanted, and into onSuccess or onFail for the caller. SKUs starting with "sub_"
 * are handled as subscriptions: insertOrderToDB returns null for them, and
 * buildSubsPayResultRequest accepts only them. An order is keyed by the payload read through
 * GoogleApi or, when that is empty, by the SDK order ID in IabOrderInfo.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.SdCardFileControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class PurchaseConsumeHelper {

    private static final String LOG_TAG = "GPPurchaseConsumeHelper";

    /**
     * token消耗
     */
    public static void consumePurchase(Purchase purchase) {
        // A null purchase is ignored and nothing is consumed.
        if (purchase == null) {
            return;
        }
        consumeToken(purchase.getPurchaseToken());
    }

    /**
     * Consumes without any listener, so the caller never learns the result.
     */
    public static void consumeToken(String token) {
        consumeTokenWithListener(token, null);
    }

    /**
     * Consumes only when the shared client exists and is ready. The listener's resume runs once in
     * either case: after the async response whatever its result, or at once when no ready client
     * exists. Callers therefore continue even when nothing was consumed.
     */
    private static void consumeTokenWithListener(String token, final RechargeControl.ConsumeListener consumeListener) {
        BillingClient billingClient = OrderMissedRemedialer.getInstance().getBillingClient();
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        if (billingClient != null && billingClient.isReady()) {
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    if (consumeListener != null) {
                        consumeListener.resume();
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        } else if (consumeListener != null) {
            consumeListener.resume();
        }
    }

    /**
     * 发送充值请求服务器,如果有需要,在服务器提交成功后进行消耗
     */
    public static void sendInAppOrderFlow(Activity act,
                                          Purchase purchase,
                                          IabOrderInfo iabOrderInfo,
                                          ISDK.Callback<IabOrderInfo> callback) {
        // No database helper is passed, so insertOrderToDB creates its own. The request may be
        // null (null purchase, "sub_" SKU, or no usable order ID), and it is passed on to
        // sendOrderToServerFlow unchanged.
        RechargeEntity.IabPayResultRequest request = insertOrderToDB(act, purchase, iabOrderInfo, null);
        RechargeControl.sendOrderToServerFlow(act, request, iabOrderInfo, new RechargeControl.SendOrderListener() {
            @Override
            public void onSuccess(IabOrderInfo iabOrderInfo) {
                if (callback != null) {
                    callback.onSuccess(iabOrderInfo);
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener consumeListener) {
                // The purchase captured from the outer call is consumed only when the server flow
                // asks for it.
                consumeWithListener(purchase, consumeListener);
            }
        });
    }


    /**
     * Same flow as sendInAppOrderFlow, but the request comes from buildSubsPayResultRequest. That
     * request is null whenever the subscription's state does not need saving.
     */
    public static void sendSubsOrderFlow(Activity act,
                                         final Purchase purchase,
                                         IabOrderInfo iabOrderInfo,
                                         final ISDK.Callback<IabOrderInfo> callback) {
        RechargeEntity.IabPayResultRequest request = buildSubsPayResultRequest(act, purchase, iabOrderInfo, null);
        RechargeControl.sendOrderToServerFlow(act, request, iabOrderInfo, new RechargeControl.SendOrderListener() {
            @Override
            public void onSuccess(IabOrderInfo iabOrderInfo) {
                if (callback != null) {
                    callback.onSuccess(iabOrderInfo);
                }
            }

            @Override
            public void onFail(ErrorInfo errorInfo) {
                if (callback != null) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener consumeListener) {
                consumeWithListener(purchase, consumeListener);
            }
        });
    }

    /**
     * A null purchase returns without calling the listener, so its resume never runs.
     */
    private static void consumeWithListener(Purchase purchase, RechargeControl.ConsumeListener consumeListener) {
        if (purchase == null) {
            return;
        }
        consumeTokenWithListener(purchase.getPurchaseToken(), consumeListener);
    }

    /**
     * Stores the purchase and starts the reissue handler without waiting for the server, then
     * reports success once the consume step resumes. The request returned by insertOrderToDB is
     * not used here.
     */
    public static void launchNewOrderAfterConsume(Activity act,
                                                  Purchase purchase,
                                                  final IabOrderInfo iabOrderInfo,
                                                  final ISDK.Callback<IabOrderInfo> callback) {
        BlackLog.showLogD("launchNewOrderAfterWriteToDBAndConsumed is called");
        insertOrderToDB(act, purchase, iabOrderInfo, null);
        RechargeControl.startOrderReissueHandler(act);
        consumeWithListener(purchase, new RechargeControl.ConsumeListener() {
            @Override
            public void resume() {
                if (callback != null) {
                    callback.onSuccess(iabOrderInfo);
                }
            }
        });
    }


    /**
     * Used by the missed-order scan, so one database helper serves the whole loop. No IabOrderInfo
     * is passed, so a purchase without a payload is not stored.
     */
    public static void saveOrderToDB(Context context, Purchase purchase, GoogleInAppDbHelper payResultDbHelper) {
        insertOrderToDB(context, purchase, null, payResultDbHelper);
    }

    /**
     * 保存INAPP订单到本地并构建支付结果请求,订阅商品返回null
     */
    private static RechargeEntity.IabPayResultRequest insertOrderToDB(Context context, Purchase purchase, IabOrderInfo iabOrderInfo,
                                                       GoogleInAppDbHelper payResultDbHelper) {
        // With a payload, the order is recorded through saveIabOrder, inserted into the database
        // if that order ID is not already there, and a request keyed by the payload is returned.
        // Without a payload, a request keyed by the SDK order ID is returned only under the
        // conditions checked below, and the database is never written.
        BlackLog.showLogD("insertOrderToDB is called");
        if (purchase == null) {
            return null;
        }
        if (purchase.getSku().startsWith("sub_")) {
            return null;
        }
        BlackLog.showLogD("insertOrderToDB purchase -> " + purchase.toString());
        String googleOrderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String payloadOrderId = GoogleApi.getInstance().convertObfuscatedProfileIdToDeveloperPayload(purchase);
        String iabOrderId = payloadOrderId;
        if (TextUtils.isEmpty(payloadOrderId)) {
            if (iabOrderInfo == null) {
                return null;
            }
            iabOrderId = iabOrderInfo.getOrderId();
            // Example: no payload, SDK order ID "A1", empty Google order ID and SKU "gem_10" gives
            // a request keyed by "A1". The same purchase with a Google order ID returns null.
            if (!TextUtils.isEmpty(googleOrderId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(iabOrderId)) {
                return null;
            }
            String orderContent = "G-OrderId = " + googleOrderId + " G-ProductId = " + productId;
            SdCardFileControl.saveIabOrder(context, iabOrderId, orderContent, "google");
            BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);
            RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(context, iabOrderId, originalJson, signature, "google");
            BlackLog.showLogD("insertOrderToDB iabPayResultRequest -> " + iabPayResultRequest);
            return iabPayResultRequest;
        }
        String orderContent = "G-OrderId = " + googleOrderId + " G-ProductId = " + productId;
        SdCardFileControl.saveIabOrder(context, payloadOrderId, orderContent, "google");
        BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);
        if (payResultDbHelper == null) {
            payResultDbHelper = new GoogleInAppDbHelper(context);
        }
        RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(context, payloadOrderId, originalJson, signature, "google");
        // Inserting only missing orders keeps a single row per payload order ID. An insert failure
        // is reported through sendPayRequestLogData with -6006, and the request is still returned.
        if (!payResultDbHelper.containsOrder(payloadOrderId)) {
            BlackLog.showLogD("insertOrderToDB order = " + payloadOrderId + " is missed, so notify OffOrder To SDK Server");
            try {
                payResultDbHelper.insertPayResult(iabPayResultRequest);
            } catch (Exception e) {
                RechargeControl.sendPayRequestLogData(context, iabPayResultRequest, -6006, "DB InsertNewPayResult Exception");
            }
        } else {
            BlackLog.showLogD("insertOrderToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> " + payloadOrderId + " -> 直接生成。");
        }
        return iabPayResultRequest;
    }

    /**
     * Applies the same no-payload rules as insertOrderToDB, but also requires isSaveNeeded to be
     * true, so an unchanged subscription yields null. It records the order through saveIabOrder
     * and does not write SubsResultDbHelper itself.
     */
    static RechargeEntity.IabPayResultRequest buildSubsPayResultRequest(Context context, Purchase purchase, IabOrderInfo iabOrderInfo,
                                                         SubsResultDbHelper subsResultDbHelper) {
        BlackLog.showLogD("buildSubsPayResultRequest is called");
        if (purchase == null) {
            return null;
        }
        if (!purchase.getSku().startsWith("sub_")) {
            return null;
        }
        BlackLog.showLogD("buildGoogleSubsPayResultRequest purchase -> " + purchase.toString());
        String payloadOrderId = GoogleApi.getInstance().convertObfuscatedProfileIdToDeveloperPayload(purchase);
        String googleOrderId = purchase.getOrderId();
        String productId = purchase.getSku();
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        if (TextUtils.isEmpty(payloadOrderId)) {
            if (iabOrderInfo == null) {
                return null;
            }
            payloadOrderId = iabOrderInfo.getOrderId();
            if (!TextUtils.isEmpty(googleOrderId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(payloadOrderId)) {
                return null;
            }
            BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId is missed, so notify with newSdkOrderId -> " + payloadOrderId);
        } else {
            BlackLog.showLogD("buildGoogleSubsPayResultRequest payloadOrderId = " + payloadOrderId);
        }

        if (TextUtils.isEmpty(payloadOrderId)) {
            return null;
        }

        if (subsResultDbHelper == null) {
            subsResultDbHelper = new SubsResultDbHelper(context);
        }
        boolean isStateChangeOrder = subsResultDbHelper.isSaveNeeded(purchase);
        if (isStateChangeOrder) {
            String subsOrderContent = "G-OrderId = " + googleOrderId + " G-ProductId = " + productId;
            SdCardFileControl.saveIabOrder(context, payloadOrderId, subsOrderContent, "google");
            BlackLog.showLogD("buildGoogleSubsPayResultRequest orderContent -> " + subsOrderContent);
            return new RechargeEntity.IabPayResultRequest(context, payloadOrderId, originalJson, signature, "google");
        } else {
            BlackLog.showLogD("buildGoogleSubsPayResultRequest isStateChangeOrder -> orderId:" + googleOrderId
                    +" payloadOrderId:" + payloadOrderId);
        }
        return null;
    }
}
