/*
 * Drives subscription purchases, plan switches and price-change confirmations through the Play
 * Billing client. Each public entry point stores the order, the caller's callback and a mode
 * string in fields, then opens a fresh billing connection; when setup reports OK, the mode picks
 * the flow to run. Every flow first queries SKU details for the order's product, then launches a
 * Play sheet or dialog. Results arrive later through the purchase listener and small helper
 * classes, which report back through notifySuccess, notifyError or notifyCancel, each posted to
 * the activity's UI thread. The fields are overwritten on each call, so a second request started
 * before the first finishes replaces the state the first still reads.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSubsHelper {

    private final String tag = "GPSubsHelper";
    /**
     * Replaced by a new client on every startBillingConnection; package-visible because
     * SkuDetailsCallback launches the price-change dialog on it directly.
     */
    BillingClient billingClient;
    private ISDK.Callback<String> resultCallback;
    /**
     * The order of the current request; PurchaseHandler and SkuDetailsCallback read its product ID
     * to match purchases and SKU details.
     */
    IabOrderInfo orderInfo;
    /**
     * Set only by changeOrder; it names the subscription being replaced and is looked up again in
     * oldPurchaseToken.
     */
    private String oldSkuId;
    /**
     * These final String fields have constant initializers, which makes them constant variables,
     * so the switch in startBillingConnection can use them as case labels.
     */
    private final String buyOrderType = "buy_order";
    private final String changePriceType = "change_price";
    private final String changeOrderType = "change_order";
    /**
     * SKU type passed to the details query and the owned-purchase lookup; it matches the library's
     * SUBS type string.
     */
    private final String subsType = "subs";
    /**
     * Set by each entry point before connecting, and read once setup succeeds to choose the flow.
     */
    private String orderType;

    /**
     * Guard for the buy path, run after the connection is ready. If an owned subscription has the
     * same product ID, the request ends with an already-exists error. A non-OK query, a null list
     * or no match all fall through to launchOrder. Example: the user owns "gold" with auto-renew
     * off and buys "gold" again; they get the error and the Play subscription page opens for that
     * SKU.
     */
    private void checkExistingSubscription(Activity act) {
        if(billingClient == null) {
            notifyError(act, SdkError.ERR_GP_PAY_BILLINGCLIENT_NULL);
        } else {
            // Synchronous query, so the owned list is known before deciding whether to open the
            // purchase sheet.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            BlackLog.showLogD(tag, "PurchasesResult -> ResponseCode : " + result.getResponseCode());
            if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (result.getPurchasesList() != null) {
                    List<Purchase> purchaseList = result.getPurchasesList();
                    BlackLog.showLogD(tag, "PurchasesResult -> purchasesList : " + purchaseList.size());
                    for (Purchase purchase : purchaseList) {
                        BlackLog.showLogD(tag, "purchase : " + purchase.toString() + " iabPayData.productId:" + orderInfo.getProductId());
                        if (purchase.getSku().equals(orderInfo.getProductId())) {
                            notifyError(act, SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS);
                            // A subscription that no longer renews sends the user to the Play subscription page
                            if(!purchase.isAutoRenewing()){
                                OpenUrlControl.openGooglePlay(act, "https://play.google.com/store/account/subscriptions?sku=" + orderInfo.getProductId() + "&package=" + act.getPackageName());
                            }
                            // Either way the request ends here: no purchase sheet for an owned subscription
                            return;
                        }
                    }
                } else {
                    BlackLog.showLogD(tag, "PurchasesResult -> purchasesList = null");
                }
            }
            launchOrder(act);
        }
    }

    /**
     * Registers PurchaseUpdateListener with this helper and activity, so the outcome of any sheet
     * launched later on this client goes to PurchaseHandler.
     */
    private void startBillingConnection(final Activity act){

        billingClient = BillingClient.newBuilder(act)
                .setListener(new PurchaseUpdateListener(this,act))
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int responseCode = billingResult.getResponseCode();
                BlackLog.showLogD(tag,"startConnection onBillingSetupFinished ->  responseCode: " + responseCode);
                // Only an OK setup continues. Any other code is reported as an ErrorInfo with that
                // code and the action label.
                BillingResponseHandler.runBillingResponseCode(tag,"startConnection.onBillingSetupFinished",responseCode,new BillingResponseHandler() {
                    @Override
                    protected void callOK(String action) {
                        switch (orderType){
                            case buyOrderType:
                                checkExistingSubscription(act);
                                break;
                            case changeOrderType:
                                launchChangeOrder(act);
                                break;
                            case changePriceType:
                                launchPriceChange(act);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    protected void setDefaultResponse(String action) {
                        notifyError(act,new ErrorInfo(responseCode,action));
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                BlackLog.showLogD(tag,"startConnection -> onBillingServiceDisconnected ");
            }
        });
    }


    public void buySubscription(final Activity act, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> resultCallback) {
        this.orderType = buyOrderType;
        this.orderInfo = iabOrderInfo;
        this.resultCallback = resultCallback;
        startBillingConnection(act);
    }

    void launchOrder(final Activity act) {
        BlackLog.showLogD(tag, "launchOrder -> skuId:" + orderInfo.getProductId() + " order:" + orderInfo.getOrderId());
        final String order = orderInfo.getOrderId();
        SkuDetailsQuery skuDetailsQuery = new SkuDetailsQuery();
        skuDetailsQuery.querySkuDetails(act, new String[]{orderInfo.getProductId()}, subsType, new ISDK.Callback<HashMap<String, SkuDetails>>() {

            @Override
            public void onCancel() {
                notifyCancel(act);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                notifyError(act, errorInfo);
            }


            @Override
            public void onSuccess(HashMap<String, SkuDetails> skuDetailsHashMap) {
                // A null or empty map and a map without this product are told apart by their
                // messages; both use state 0.
                if (skuDetailsHashMap != null && skuDetailsHashMap.size() > 0) {
                    SkuDetails skuDetails = skuDetailsHashMap.get(orderInfo.getProductId());
                    if (skuDetails == null) {
                        notifyError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetail == null"));
                        return;
                    }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setObfuscatedAccountId(Base64.encode(SdkUserInfo.getInstance().getUserId().getBytes()))
                            .setObfuscatedProfileId(Base64.encode(order.getBytes()))
                            .build();
                    if (billingClient != null) {
                        // This code only shows whether the sheet opened. The purchase itself is
                        // reported later through PurchaseUpdateListener.
                        final int responseCode = billingClient.launchBillingFlow(act, billingFlowParams).getResponseCode();
                        BlackLog.showLogD(tag, "launchOrder.launchBillingFlow -> responseCode:" + responseCode);
                        BillingResponseHandler.runBillingResponseCode(tag, "launchOrder.launchBillingFlow", responseCode, new BillingResponseHandler() {
                            @Override
                            protected void setDefaultResponse(String action) {
                                notifyError(act, new ErrorInfo(responseCode, action));
                            }

                            // Left empty on purpose: success is reported after the purchase update
                            // is handled, not when the sheet opens.
                            @Override
                            protected void callOK(String action) {

                            }
                        });
                    }
                } else {
                    notifyError(act, new ErrorInfo(0, "launch billing change flow failed. SkuDetails == Null/0"));
                }
            }
        });
    }

    public void changePrice(final Activity act, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> resultCallback) {
        this.orderType = changePriceType;
        this.orderInfo = iabOrderInfo;
        this.resultCallback = resultCallback;
        startBillingConnection(act);
    }

    /**
     * SkuDetailsCallback receives the details and opens Play's price-change confirmation dialog.
     */
    public void launchPriceChange(final Activity act){
        SkuDetailsQuery skuDetailsQuery = new SkuDetailsQuery();
        skuDetailsQuery.querySkuDetails(act, new String[]{orderInfo.getProductId()},subsType,new SkuDetailsCallback(this,act));
    }

    public void changeOrder(final Activity act, final IabOrderInfo iabOrderInfo, String oldSkuId, final ISDK.Callback<String> resultCallback) {
        this.orderType = changeOrderType;
        this.orderInfo = iabOrderInfo;
        this.resultCallback = resultCallback;
        this.oldSkuId = oldSkuId;
        startBillingConnection(act);
    }

    /**
     * Same lookup as launchOrder, but the flow replaces oldSkuId with DEFERRED proration. Under
     * that mode the new plan takes effect when the old subscription next renews.
     */
    public void launchChangeOrder(final Activity act){

        SkuDetailsQuery skuDetailsQuery = new SkuDetailsQuery();
        skuDetailsQuery.querySkuDetails(act, new String[]{orderInfo.getProductId()},subsType,new ISDK.Callback<HashMap<String, SkuDetails>>() {

            @Override
            public void onCancel() {
                notifyCancel(act);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                notifyError(act, errorInfo);
            }

            @Override
            public void onSuccess(HashMap<String, SkuDetails> skuDetailsHashMap) {
                if(skuDetailsHashMap != null && skuDetailsHashMap.size() > 0) {
                    SkuDetails skuDetails = skuDetailsHashMap.get(orderInfo.getProductId());
                    if (skuDetails == null) {
                        notifyError(act,new ErrorInfo(0,"launch billing change flow failed. SkuDetail == null"));
                        return;
                    }
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.DEFERRED)
                            .setOldSku(oldSkuId, oldPurchaseToken())
                            .setObfuscatedAccountId(Base64.encode(SdkUserInfo.getInstance().getUserId().getBytes()))
                            .setObfuscatedProfileId(Base64.encode(orderInfo.getOrderId().getBytes()))
                            .build();
                    if (billingClient != null) {
                        BillingResult billingResult = billingClient.launchBillingFlow(act, billingFlowParams);
                        final int responseCode = billingResult.getResponseCode();
                        BlackLog.showLogD(tag,"launchChangeOrder.launchBillingFlow -> responseCode : " + responseCode);
                        BillingResponseHandler.runBillingResponseCode(tag,  "",responseCode, new BillingResponseHandler() {
                            @Override
                            protected void callOK(String action) {

                            }

                            @Override
                            protected void callUSER_CANCELED(String action) {
                                notifyCancel(act);
                            }

                            @Override
                            protected void setDefaultResponse(String action) {
                                notifyError(act,new ErrorInfo(responseCode,action));
                            }
                        });
                    }
                }else{
                    notifyError(act,new ErrorInfo(0,"launch billing change flow failed. SkuDetails == Null/0"));
                }
            }
        });
    }

    /**
     * The purchase token of the owned subscription oldSkuId, which Play needs to replace it; null
     * when none is owned.
     */
    private String oldPurchaseToken() {
        List<Purchase> owned = billingClient.queryPurchases(subsType).getPurchasesList();
        // The null check on the list sits in the loop condition, so a missing list returns null
        // without iterating.
        for (int i = 0; owned != null && i < owned.size(); i++) {
            if (owned.get(i).getSku().equals(oldSkuId)) {
                return owned.get(i).getPurchaseToken();
            }
        }
        return null;
    }

    /**
     * Posted to the UI thread so the caller's callback always runs there; a null callback makes
     * this a no-op apart from the log line.
     */
    void notifyCancel(Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogW(tag, "onCancel() called in thread " + Thread.currentThread().getId());
                if (resultCallback != null) {
                    resultCallback.onCancel();
                }
            }
        });
    }

    /**
     * A null errorInfo drops the event entirely, with no callback and no report. Otherwise the
     * caller is told first, then the pay error is reported.
     */
    void notifyError(final Activity act, final ErrorInfo errorInfo) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorInfo != null) {
                    BlackLog.showLogE(tag, "onError() State:" + errorInfo.getState()+ " Msg:" + errorInfo.getMsg());
                    if (resultCallback != null) {
                        resultCallback.onError(errorInfo);
                    }
                    LogReportControl.reportPayError(act,errorInfo);
                }
            }
        });
    }

    /**
     * Builds the result JSON from the helper's current orderInfo. With orderInfo null, the JSON
     * holds only pay_type, e.g. {"pay_type":"google"}.
     */
    void notifySuccess(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogD(tag,"onSuccess() Sku:" + (orderInfo != null ? orderInfo.getProductId() : ""));
                try {
                    // Delays delivery of the callback by one second, on the UI thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (resultCallback != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("pay_type", "google");
                        if (orderInfo != null) {
                            jsonObject.put("cp_trade_sn",orderInfo.getCpTradeSn());
                            jsonObject.put("ext_data",orderInfo.getExtData());
                            jsonObject.put("third_goods_id",orderInfo.getProductId());
                            jsonObject.put("goods_id",orderInfo.getGoodsId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    resultCallback.onSuccess(jsonObject.toString());
                }
            }
        });
    }

}
