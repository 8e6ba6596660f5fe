/*
 * Records, reports and consumes ONE store purchases. buildPayRequest is the shared core. It saves
 * an order note through SdCardFileControl and builds the pay-result request. For purchases whose
 * developer payload holds an SDK order id, it also stores that request in OneStoreInAppDbHelper
 * unless the order is already there. launchNewOrder records the order, starts the reissue handler
 * and consumes before reporting success; insertOrder only records. sendOrderToServer passes the
 * request to RechargeControl.sendOrderToServerFlow, which asks for consumption through
 * purchaseConsume. Consumption goes through the PurchaseClient held by
 * OneStoreMissedOrderRemedialer.
 */
package com.welnemex.sdk.core.thirdparty.onestore.order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.control.SdCardFileControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;

public class OneStoreOrderUtils {

    /**
     * Each early exit (null purchase, no client, null builder or params) still calls resume, so
     * the listener's flow continues even when nothing is consumed. The consume result is ignored,
     * and resume fires whether consumption succeeded or failed.
     */
    private static void consumePurchaseAsync(PurchaseData purchase, final RechargeControl.ConsumeListener consumeListener) {

        if (purchase == null) {
            if (consumeListener != null) {
                consumeListener.resume();
            }
            return;
        }

        final PurchaseClient purchaseClient = OneStoreMissedOrderRemedialer.getInstance().getPurchaseClient();
        if (purchaseClient == null) {
            if (consumeListener != null) {
                consumeListener.resume();
            }
            return;
        }

        final ConsumeParams.Builder consumeParamBuilder = ConsumeParams.newBuilder().setPurchaseData(purchase);

        if (consumeParamBuilder == null) {
            if (consumeListener != null) {
                consumeListener.resume();
            }
            return;
        }

        final ConsumeParams params = consumeParamBuilder.build();

        if (params == null) {
            if (consumeListener != null) {
                consumeListener.resume();
            }
            return;
        }

        purchaseClient.consumeAsync(params, new ConsumeListener() {
            @Override
            public void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData) {
                if (consumeListener != null) {
                    consumeListener.resume();
                }
            }
        });

    }

    /**
     * Rebuilds a PurchaseData from the stored JSON and signature and consumes it with no listener;
     * a JSON parse failure is only printed.
     */
    public static void consumePurchaseData(String purchaseDataOriginalJson, String purchaseDataSignature) {
        try {
            OneStoreOrderUtils.consumePurchase(new PurchaseData(purchaseDataOriginalJson, purchaseDataSignature));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void consumePurchase(final PurchaseData purchase) {
        consumePurchaseAsync(purchase, null);
    }

    public static void launchNewOrder(final Activity activity, final PurchaseData purchase, final IabOrderInfo iabOrderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        BlackLog.showLogD("launchNewOrderAfterWriteToDBAndConsumed is called");
        // The returned request is discarded; only the order note and database row written by
        // buildPayRequest matter here.
        OneStoreOrderUtils.buildPayRequest(activity, purchase, iabOrderInfo, null);
        RechargeControl.startOrderReissueHandler(activity);
        // Success is reported only after the consume attempt resumes, and it is reported even if
        // consumption failed.
        OneStoreOrderUtils.consumePurchaseAsync(purchase, new RechargeControl.ConsumeListener() {
            @Override
            public void resume() {
                if (null != callback) {
                    callback.onSuccess(iabOrderInfo);
                }
            }
        });
    }

    public static void sendOrderToServer(Activity activity, final PurchaseData purchaseData, final IabOrderInfo iabOrderInfo, final ISDK.Callback<IabOrderInfo> callback) {
        // A null request (a subscription, or no usable order id) is still passed on to
        // sendOrderToServerFlow.
        final RechargeEntity.IabPayResultRequest payResultRequest = OneStoreOrderUtils.buildPayRequest(activity, purchaseData, iabOrderInfo, null);

        RechargeControl.sendOrderToServerFlow(activity, payResultRequest, iabOrderInfo, new RechargeControl.SendOrderListener() {
            @Override
            public void onFail(ErrorInfo errorInfo) {
                if (null != callback) {
                    callback.onError(errorInfo);
                }
            }

            @Override
            public void onSuccess(IabOrderInfo iabOrderInfo) {
                if (null != callback) {
                    callback.onSuccess(iabOrderInfo);
                }
            }

            @Override
            public void purchaseConsume(RechargeControl.ConsumeListener consumeListener) {
                OneStoreOrderUtils.consumePurchaseAsync(purchaseData, consumeListener);
            }
        });
    }

    public static void insertOrder(Context context, PurchaseData purchase, OneStoreInAppDbHelper dbHelper) {
        // With no order info, purchases lacking a developer payload are skipped without a record.
        buildPayRequest(context, purchase, null, dbHelper);
    }

    /**
     * 记录订单并生成支付结果请求；订阅商品或缺少订单号时返回 null
     */
    private static RechargeEntity.IabPayResultRequest buildPayRequest(Context context, PurchaseData purchase, IabOrderInfo iabOrderInfo, OneStoreInAppDbHelper dbHelper) {
        BlackLog.showLogD("insertOrderToDB is called");
        if (purchase == null) {
            return null;
        }
        // A product id starting with sub_ is not recorded; for example, sub_monthly returns null
        // while gem_100 continues.
        if (purchase.getProductId().startsWith("sub_")) {
            return null;
        }
        BlackLog.showLogD("insertOrderToDB purchase -> " + purchase.toString());

        final String originalJson = purchase.getOriginalJson();
        final String signature = purchase.getSignature();
        BlackLog.showLogD("insertOrderToDB purchaseDataOriginalJson -> " + originalJson);
        BlackLog.showLogD("insertOrderToDB purchaseDataSignature -> " + signature);

        final String purchaseOrderId = purchase.getOrderId();
        final String productId = purchase.getProductId();
        final String payloadOrderId = purchase.getDeveloperPayload();

        // Without a payload, the SDK order id can come only from iabOrderInfo. In this branch a
        // request is built only when the ONE store order id is empty and both the product id and
        // the SDK order id are present, and nothing is written to the database.
        if (TextUtils.isEmpty(payloadOrderId)) {
            if (iabOrderInfo == null) {
                return null;
            }
            final String sdkOrderId = iabOrderInfo.getOrderId();
            if (TextUtils.isEmpty(purchaseOrderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(sdkOrderId)) {
                final String orderContent = "OneStore-OrderId = " + purchaseOrderId + " OneStore-ProductId = " + productId;
                SdCardFileControl.saveIabOrder(context, sdkOrderId, orderContent, "onestore");
                BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);
                return new RechargeEntity.IabPayResultRequest(context, sdkOrderId, originalJson, signature, "onestore");
            }
            return null;
        }

        final String orderContent = "OneStore-OrderId = " + purchaseOrderId + " OneStore-ProductId = " + productId;
        SdCardFileControl.saveIabOrder(context, payloadOrderId, orderContent, "onestore");
        BlackLog.showLogD("insertOrderToDB orderContent -> " + orderContent);

        // A helper is opened here only when the caller passed none, as launchNewOrder and
        // sendOrderToServer do.
        if (dbHelper == null) {
            dbHelper = new OneStoreInAppDbHelper(context);
        }

        final RechargeEntity.IabPayResultRequest payResultRequest = new RechargeEntity.IabPayResultRequest(context, payloadOrderId, originalJson, signature, "onestore");
        // An order already stored under the same payload id is not inserted again, so repeated
        // queries of one unconsumed purchase add no duplicate rows; the request is returned either
        // way.
        if (!dbHelper.containsOrder(payloadOrderId)) {
            BlackLog.showLogD("insertOrderToDB order = " + payloadOrderId + " is missed, so notify OffOrder To SDK Server");
            try {
                dbHelper.insertNewPayResult(payResultRequest);
            } catch (Exception e) {
                // An insert failure is reported through RechargeControl's log data with code
                // -6006, and the request is still returned.
                RechargeControl.sendPayRequestLogData(context, payResultRequest, -6006, "OneStoreDB InsertNewPayResult Exception");
            }
        } else {
            BlackLog.showLogD("insertOrderToDB 真的是payloadOrderId不为空，且查询payResultDbHelper为空 -> " + payloadOrderId + " -> 直接生成。");
        }
        return payResultRequest;
    }
}
