/*
 * Drives in-app payment: it checks a purchase request, asks the SDK server how to pay (web page,
 * UGCoinControl, a choose dialog or the store chosen by ConfigInitializer.marketChannel), submits
 * an SDK order when none exists and starts the store purchase. After a store purchase,
 * sendOrderToServerFlow runs a worker thread that gets a first-notice log accepted, has the caller
 * consume on the UI thread, notifies the SDK server at most twice and polls the grant result.
 * Delivered orders are removed from the per-store order databases; rows still stored are resent by
 * the OrderReissueHandler singleton, whose waits grow by 90 s per round. Shared state is the
 * static SubmitCpTradeSnListener, SharedPreferences keys for the last successful order id and
 * per-order money, and the reissue handler's flags.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.android.billingclient.api.Purchase;
import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.gaa.sdk.iap.PurchaseData;
import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.core.config.ConfigInitializer;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.db.OrderCallbackDbHelper;
import com.welnemex.sdk.core.data.entity.GameRoleEntity;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.data.entity.ReportLogEntity;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.amazon.AmazonApi;
import com.welnemex.sdk.core.thirdparty.amazon.model.AmazonReceiptBuilderImpl;
import com.welnemex.sdk.core.thirdparty.amazon.order.AmazonInAppDbHelper;
import com.welnemex.sdk.core.thirdparty.amazon.order.AmazonReceiptConsumer;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookApi;
import com.welnemex.sdk.core.thirdparty.facebook.FacebookCloudApi;
import com.welnemex.sdk.core.thirdparty.facebook.purchase.FacebookInAppDbHelper;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;
import com.welnemex.sdk.core.thirdparty.google.billing.GoogleInAppDbHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.OrderMissedRemedialer;
import com.welnemex.sdk.core.thirdparty.google.billing.PurchaseConsumeHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.SubsResultDbHelper;
import com.welnemex.sdk.core.thirdparty.onestore.OneStoreApi;
import com.welnemex.sdk.core.thirdparty.onestore.order.OneStoreInAppDbHelper;
import com.welnemex.sdk.core.thirdparty.onestore.order.OneStoreOrderUtils;
import com.welnemex.sdk.core.ui.dialog.PayChooseDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.core.util.NetworkUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.info.OrderInfo;
import com.welnemex.sdk.frame.monitor.SubmitOrderMonitor;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程相关控制
 */
public class RechargeControl {

    private static final String TAG = "RechargeControl";

    /**
     * Process-wide listener written only by setSubmitCpTradeSnFlow; hasSubmitCpTradeSnListener
     * tests it and makeIabOrderInfo calls it synchronously, so it stays null until a caller
     * registers one and each later registration replaces the earlier listener.
     */
    private static com.welnemex.sdk.frame.ISDK.SubmitCpTradeSnListener mSubmitCpTradeSnListener;


    /**
     * 处理线下支付
     *
     * @param act
     * @param iabOrderInfo
     * @param listener
     */
    private static void payByOfflineUrl(Activity act, IabOrderInfo iabOrderInfo, PayTypeListener listener) {
        // Used when GameConfig channel control is 1001. Unlike payByThirdUrl, nearly every non-web
        // outcome here opens a web page with the returned or locally built link; the store
        // purchase is reached only for sub_ products or when the player picks it in the choose
        // dialog.
        BlackLog.showLogD(TAG, "getOffLineThirdUrl  iabOrderInfo : " + iabOrderInfo.toString());
        // sub_商品id 表示是订阅商品
        String productId = iabOrderInfo.getProductId();
        // Ids starting with sub_ skip the server lookup and go to channelPay, which submits an SDK
        // order if needed and starts the store purchase; any other id, e.g. "gem_100", continues
        // to the request.
        if (productId.startsWith("sub_")) {
            listener.channelPay();
            return;
        }
        // The suffix is taken from the request before it is sent so that every callback branch,
        // including the error and cancel fallbacks, can build a pay URL with the same suffix.
        RechargeEntity.GetThirdUrlRequest request = new RechargeEntity.GetThirdUrlRequest(act.getApplicationContext(), iabOrderInfo);
        final String suffix = request.getWebUrlSuffix();

        RequestControl.getInstance().doPostAndLoadingView(act, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String rawResponse) {

                BlackLog.showLogD(TAG, "offline:" + rawResponse);
                switch (ConfigInitializer.marketChannel) {
                    // For the web channel an empty body opens the configured pay page with the
                    // suffix appended; a successful body opens UGCoinControl when its UGC flag is
                    // set, or its own pay_url when checkLink accepts it.
                    case "web":
                        if (TextUtils.isEmpty(rawResponse)) {
                            listener.webPay(CheckUtil.checkLinkAndSpliceParameter(ApiEndpoints.getPayWebUrl(), suffix));
                            return;
                        } else {
                            RechargeEntity.GetThirdUrlResponse entity = new RechargeEntity.GetThirdUrlResponse(rawResponse, suffix);
                            // A response reporting failure falls through to the default branch
                            // even for web, where it opens the link built from that same response.
                            if (entity.isSuccess()) {

                                if (entity.getIsOpenUGC()) {
                                    listener.ugcPay();
                                    return;
                                }

                                final String payUrl = entity.getPayUrl();
                                BlackLog.showLogD(TAG, "GetThirdUrlResponseData pay_url = " + payUrl);
                                if (CheckUtil.checkLink(payUrl)) {
                                    listener.webPay(payUrl);
                                    return;
                                }
                            }
                        }
                        // 链接无效或请求失败时按其他渠道处理

                    default:

                        // Reached directly for non-web channels and by fall-through from web. The
                        // entity is built even for an empty body so getPayUrl can still supply a
                        // link: an empty or failed body opens that link, and a success shows the
                        // choose dialog only when the link passes checkLink and the channel-pay
                        // flag is on; otherwise it opens the link.
                        RechargeEntity.GetThirdUrlResponse entity = new RechargeEntity.GetThirdUrlResponse(rawResponse, suffix);

                        String payUrl = entity.getPayUrl();
                        if (TextUtils.isEmpty(rawResponse)) {
                            listener.webPay(payUrl);
                        } else if (entity.isSuccess()) {
                            if (CheckUtil.checkLink(payUrl)) {
                                if (entity.getIsOpenChannelPay()) {
                                    listener.payChooseDialogPopup(payUrl);
                                    return;
                                } else {
                                    listener.webPay(payUrl);
                                }
                            } else {
                                listener.webPay(payUrl);
                            }
                            BlackLog.showLogD(TAG, "GetThirdUrlResponse payUrl = " + payUrl);

                        } else {
                            //请求失败,使用本地生成的链接
                            listener.webPay(payUrl);
                        }

                        break;
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                showFallbackWebPay();
            }

            @Override
            public void onCancel() {
                showFallbackWebPay();
            }

            // Errors and cancels share this fallback and never fail the payment: the web channel
            // opens the configured pay page, other channels the link built from a response with no
            // body.
            private void showFallbackWebPay() {
                switch (ConfigInitializer.marketChannel) {
                    case "web":
                        listener.webPay(CheckUtil.checkLinkAndSpliceParameter(ApiEndpoints.getPayWebUrl(), suffix));
                        break;

                    default:
                        // HTTP请求失败,使用本地生成的链接
                        String payUrl = new RechargeEntity.GetThirdUrlResponse(null, suffix).getPayUrl();
                        listener.webPay(payUrl);
                        break;
                }
            }
        });
    }

    /**
     * 处理拼接支付
     *
     * @param act
     * @param iabOrderInfo
     * @param listener
     */
    private static void payByThirdUrl(Activity act, IabOrderInfo iabOrderInfo, PayTypeListener listener) {
        // Default route for ordinary payments. For web it matches payByOfflineUrl up to the
        // fall-through; for every other channel the response only decides whether the player first
        // sees the choose dialog, and every failure path ends in channelPay, the store purchase,
        // instead of a web page.
        BlackLog.showLogD(TAG, "getThirdUrl  iabOrderInfo : " + iabOrderInfo.toString());
        // sub_商品id 表示是订阅商品
        String productId = iabOrderInfo.getProductId();
        if (productId.startsWith("sub_")) {
            listener.channelPay();
            return;
        }
        RechargeEntity.GetThirdUrlRequest request = new RechargeEntity.GetThirdUrlRequest(act.getApplicationContext(), iabOrderInfo);

        final String suffix = request.getWebUrlSuffix();

        RequestControl.getInstance().doPostAndLoadingView(act, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String rawResponse) {
                switch (ConfigInitializer.marketChannel) {
                    case "web":
                        if (TextUtils.isEmpty(rawResponse)) {
                            listener.webPay(CheckUtil.checkLinkAndSpliceParameter(ApiEndpoints.getPayWebUrl(), suffix));
                            return;
                        } else {
                            RechargeEntity.GetThirdUrlResponse entity = new RechargeEntity.GetThirdUrlResponse(rawResponse, suffix);
                            if (entity.isSuccess()) {

                                if (entity.getIsOpenUGC()) {
                                    listener.ugcPay();
                                    return;
                                }

                                final String payUrl = entity.getPayUrl();
                                BlackLog.showLogD(TAG, "GetThirdUrlResponseData pay_url = " + payUrl);
                                // A valid pay_url opens directly; an invalid one falls through to
                                // the store logic below, so a web order with a rejected link ends
                                // in channelPay.
                                if (CheckUtil.checkLink(payUrl)) {
                                    listener.webPay(payUrl);
                                    return;
                                }
                            }
                        }
                        // 链接无效或请求失败时按其他渠道处理

                    default:

                        // Non-web channels: an empty body, a failed body or a pay_url rejected by
                        // checkLink all go straight to the store purchase. When the UGC flag is
                        // set the dialog is shown with a null URL, and its web choice then goes
                        // through checkLink on that null link, whose rejected branch is ugcPay.
                        if (TextUtils.isEmpty(rawResponse)) {
                            listener.channelPay();
                        } else {
                            RechargeEntity.GetThirdUrlResponse entity = new RechargeEntity.GetThirdUrlResponse(rawResponse, suffix);
                            if (entity.isSuccess()) {

                                if (entity.getIsOpenUGC()) {
                                    listener.payChooseDialogPopup(null);
                                    return;
                                }

                                final String payUrl = entity.getPayUrl();
                                BlackLog.showLogD(TAG, "GetThirdUrlResponse payUrl = " + payUrl);
                                if (CheckUtil.checkLink(payUrl)) {
                                    listener.payChooseDialogPopup(payUrl);
                                } else {
                                    listener.channelPay();
                                }
                            } else {
                                listener.channelPay();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                showChannelFallback();
            }

            @Override
            public void onCancel() {
                showChannelFallback();
            }

            // Errors and cancels fall back to the configured pay page for web and to the store
            // purchase elsewhere, so a failed lookup does not block channel payment.
            private void showChannelFallback() {
                switch (ConfigInitializer.marketChannel) {
                    case "web":
                        listener.webPay(CheckUtil.checkLinkAndSpliceParameter(ApiEndpoints.getPayWebUrl(), suffix));
                        break;

                    default:
                        listener.channelPay();
                        break;
                }
            }
        });
    }

    /**
     * 检查开放者订单编号是否与本地保存的上一个成功订单编号相同
     *
     * @param ctx
     * @param developerPayloadSdkOrderId 开放者订单编号
     * @return true 与上一笔订单编号相同，false 不相同
     */
    public static boolean checkIsDuplicateSDKOrderId(Context ctx, String developerPayloadSdkOrderId) {
        // Reads the id saved by saveCurrentSuccessfulSDKOrderId under the same preference key.
        // Example: stored "A1" with payload "A1" returns true, payload "A2" returns false.
        String lastPlatformOrderId = SharedPreferencesControl.getString(ctx,
                "LastPlatformOrderId_With_GooglePlay", "");

        BlackLog.showLogD(TAG, "checkIsDuplicateSDKOrderId -> developerPayload:" + developerPayloadSdkOrderId + " lastPlatformOrderId:" + lastPlatformOrderId);
        // equals is called on the payload, so the caller must pass a non-null id.
        return developerPayloadSdkOrderId.equals(lastPlatformOrderId);
    }

    /**
     * 获取 google play/onestore/amazon 内购商品列表
     *
     * @param act      activity
     * @param skuList  skuList
     * @param callback 回调接口。成功，{@link ISDK.Callback#onSuccess(Object)}的参数类型为{@link HashMap}<String,String>，,其中key:skuId,value:{"productId":skuId,"price":skuPrice} JSON
     */
    public static void getProducts(Activity act, ArrayList<String> skuList,
                                   final ISDK.Callback<HashMap<String, String>> callback) {
        // Wrapper that forwards each result to the caller's callback, which may be null, and then
        // logs it; forwarding comes first, so the caller sees the result before the log line is
        // written.
        ISDK.Callback<HashMap<String, String>> cb = new ISDK.Callback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> products) {
                if (callback != null) {
                    callback.onSuccess(products);
                }
                // Builds one log line such as {sku_a={"productId":"sku_a","price":"$0.99"}, }; a
                // null map logs null and an empty map logs {}.
                StringBuilder r = new StringBuilder();
                r.append("getProducts Callback.onSuccess() -> ");
                if (products == null) {
                    r.append("null");
                } else {
                    Set<String> keySet = products.keySet();
                    r.append('{');
                    if (keySet != null && keySet.size() > 0) {
                        for (String skuKey : keySet) {
                            r.append(skuKey).append('=').append(products.get(skuKey)).append(',').append(' ');
                        }
                    }
                    r.append('}');
                }
                BlackLog.showLogI(TAG, r);
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onError() -> ",error);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onCancel()");
            }
        };

        // The store comes from ConfigInitializer.marketChannel; web and unrecognised channels have
        // no product query and report onCancel at once.
        switch (ConfigInitializer.marketChannel) {
            case "google":
                GoogleApi.getInstance().getInAppProducts(act, skuList, cb);
                break;

            case "onestore":
                OneStoreApi.getInstance().queryInAppProducts(act, skuList, cb);
                break;

            case "amazon":
                // After the Amazon query starts, execution falls through to the web case, so the
                // wrapper's onCancel is delivered right away in addition to whatever the Amazon
                // query later reports.
                AmazonApi.getInstance().queryInAppProducts(act, skuList, cb);
                // 继续执行取消回调

            case "web":
            default:
                cb.onCancel();
                break;
        }

    }

    /**
     * 获取 google play/onestore/amazon 内购商品列表
     *
     * @param act      activity
     * @param skuList  skuList
     * @param type     商品类型：inapp 应用内，subs 订阅
     * @param callback 回调接口。成功，{@link ISDK.Callback#onSuccess(Object)}的参数类型为{@link HashMap}<String,String>，,其中key:skuId,value:{"productId":skuId,"price":skuPrice} JSON
     */
    public static void getProducts(Activity act, ArrayList<String> skuList, String type,
                                   final ISDK.Callback<HashMap<String, String>> callback) {
        // Same forwarding-and-logging wrapper as the two-argument overload.
        ISDK.Callback<HashMap<String, String>> cb = new ISDK.Callback<HashMap<String, String>>() {
            @Override
            public void onSuccess(HashMap<String, String> products) {
                if (callback != null) {
                    callback.onSuccess(products);
                }
                StringBuilder r = new StringBuilder();
                r.append("getProducts Callback.onSuccess() -> ");
                if (products == null) {
                    r.append("null");
                } else {
                    Set<String> keySet = products.keySet();
                    r.append('{');
                    if (keySet != null && keySet.size() > 0) {
                        for (String skuKey : keySet) {
                            r.append(skuKey).append('=').append(products.get(skuKey)).append(',').append(' ');
                        }
                    }
                    r.append('}');
                }
                BlackLog.showLogI(TAG, r);
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onError() -> ",error);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                BlackLog.showLogI(TAG, "getProducts Callback.onCancel()");
            }
        };

        switch (ConfigInitializer.marketChannel) {
            case "google":
                // Only the google branch receives type ("inapp" or "subs"); the onestore and
                // amazon branches query the same products whatever type is given.
                GoogleApi.getInstance().getProducts(act, skuList, type, cb);
                break;

            case "onestore":
                OneStoreApi.getInstance().queryInAppProducts(act, skuList, cb);
                break;

            case "amazon":
                // As in the other overload, the amazon case falls through and also triggers
                // onCancel immediately.
                AmazonApi.getInstance().queryInAppProducts(act, skuList, cb);
                // 继续执行取消回调

            case "web":
            default:
                cb.onCancel();
                break;
        }

    }

    /**
     * 商品价格写入 getProducts 的结果：key 为 skuId，value 为 {"productId":skuId,"price":skuPrice} JSON
     *
     * @param prices    getProducts 的结果
     * @param productId skuId
     * @param price     商店的价格
     */
    public static void putProductPrice(HashMap<String, String> prices, String productId, String price) {
        try {
            // Stores the entry as a JSON string: productId "sku_a" with price "$0.99" gives
            // {"productId":"sku_a","price":"$0.99"}. An existing entry for the same id is
            // overwritten, and a JSONException only prints a stack trace, leaving the map without
            // that entry.
            prices.put(productId, new JSONObject().put("productId", productId).put("price", price).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否设置了{@link ISDK.SubmitCpTradeSnListener}
     *
     * @return true 已设置 {@link ISDK.SubmitCpTradeSnListener}<br>false 未设置 {@link ISDK.SubmitCpTradeSnListener}
     */
    public static boolean hasSubmitCpTradeSnListener() {
        return mSubmitCpTradeSnListener != null;
    }

    /**
     * 通过 SubmitCpTradeSnListener 同步获取订单信息并生成 IabOrderInfo
     *
     * @return 构造好的 IabOrderInfo，获取失败或订单信息不完整时返回 null
     */
    public static IabOrderInfo makeIabOrderInfo(String rawRequest) {

        // Requires setSubmitCpTradeSnFlow to have been called first; each failure case (no
        // listener, null order, incomplete order) logs and returns null instead of throwing.
        if (mSubmitCpTradeSnListener == null) {
            BlackLog.showLogE(TAG, "makeIabOrderInfo ->  SubmitCpTradeSnListener == null");
            return null;
        }

        // The calling thread waits here until the listener returns its OrderInfo.
        OrderInfo orderInfo = mSubmitCpTradeSnListener.submitRequestSync(rawRequest);

        if (orderInfo == null) {
            BlackLog.showLogE(TAG, "makeIabOrderInfo ->  OrderInfo == null");
            return null;
        }
        CustomLog.showLogI("makeIabOrderInfo OrderInfo -> " + orderInfo.toString());

        if (orderInfo.isIncomplete()) {
            BlackLog.showLogE(TAG, "makeIabOrderInfo ->  orderInfo.isIncomplete() = true");
            return null;
        }
        // Only an OrderInfo that passed isIncomplete is wrapped; the IabOrderInfo constructor maps
        // its fields.
        return new IabOrderInfo(orderInfo);
    }


    /**
     * 查询角色VIP等级是否达标
     *
     * @param ctx
     */
    public static void queryRoleVip(Context ctx) {

        // Updates GameRoleInfo's VIP compliance flag from the server; nothing is sent unless all
        // role data is present and the request carries a user id.
        BlackLog.showLogD("queryRoleVip come ");
        if (!GameRoleInfo.getInstance().getAllDataNotEmpty()) {
            BlackLog.showLogE(TAG, "RoleVipRequest AllDataNotEmpty false");
            return;
        }

        ReportLogEntity.LogRequest request = new GameRoleEntity.RoleVipRequest(ctx);

        if (!request.isHaveUserId()) {
            BlackLog.showLogE(TAG, "queryRoleVip user id is Empty");
            return;
        }

        // Asynchronous: success sets the flag to the response's isSuccess, an error sets it to
        // false, and a cancel leaves the previous value unchanged.
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String rawResponse) {
                BaseEntity.Response response = new BaseEntity.Response(rawResponse);
                GameRoleInfo.getInstance().setRoleVipLevelCompliance(response.isSuccess());
            }

            @Override
            public void onError(ErrorInfo error) {
                GameRoleInfo.getInstance().setRoleVipLevelCompliance(false);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 保存成功的SDK订单号
     *
     * @param ctx
     * @param developerPayloadOrSdkOrderId
     */
    public static void saveCurrentSuccessfulSDKOrderId(Context ctx, String developerPayloadOrSdkOrderId) {
        // Writes under the key checkIsDuplicateSDKOrderId reads, replacing the previous value, so
        // only the most recent successful order id is remembered.
        BlackLog.showLogD(TAG, "saveCurrentSuccessfulSDKOrderId -> developerPayloadOrSdkOrderId:" + developerPayloadOrSdkOrderId);
        SharedPreferencesControl.putString(ctx,
                "LastPlatformOrderId_With_GooglePlay",
                developerPayloadOrSdkOrderId);
    }

    /**
     * 发送支付凭据给SDK服务器
     *
     * @param request 请求参数
     * @return 当前交易状态 {@link RechargeEntity}
     */
    public static int sendOrderToSdkServer(Context ctx, RechargeEntity.IabPayResultRequest request) {
        // A null request returns 0 without any network call; otherwise the response state is
        // returned, which callers compare with 1 for delivery and with 102, 106 or 107 to decide
        // on consumption.
        if (request == null) {
            return 0;
        }
        String payOrderId = request.getOrderId();
        // 同步发送给SDK服务器
        String rawResponse = NetworkUtil.doRequest(request);
        BaseEntity.Response response = new BaseEntity.Response(rawResponse);
        // A delivered notification also triggers logPayEvent for the same order id; a failure is
        // reported through sendPayRequestLogData with the error's state and message, or 0 and an
        // empty message when the response has no error.
        if (response.isSuccess()) {
            BlackLog.showLogI(TAG, "sendOrderToSdkServer -> notify success");
            // 请求成功则上报支付事件
            logPayEvent(ctx, payOrderId);
        } else {
            BlackLog.showLogE(TAG, "sendOrderToSdkServer -> notify fail");
            String msg = "";
            int state = 0;
            ErrorInfo error = response.getError();
            if (error != null) {
                state = error.getState();
                msg = error.getMsg();
            }
            sendPayRequestLogData(ctx, request, state, msg);
        }
        return response.getState();
    }

    /**
     * 发送支付日志及通知SDK服务器，失败时启动补发
     *
     * @param act          {@link Activity}
     * @param request      {@link RechargeEntity.IabPayResultRequest}
     * @param iabOrderInfo {@link SendOrderListener#onSuccess(IabOrderInfo)}时的参数
     * @param listener     SendOrderListener {@link SendOrderListener}
     */
    public static void sendOrderToServerFlow(final Activity act, final RechargeEntity.IabPayResultRequest request,
                                             final IabOrderInfo iabOrderInfo, final SendOrderListener listener) {

        // A null request fails at once on the caller's thread with ERR_PAY_RESULT_REQUEST_NULL,
        // and no worker thread is started.
        if (request == null) {
            listener.onFail(SdkError.ERR_PAY_RESULT_REQUEST_NULL);
            return;
        }

        // Worker that runs the post-purchase sequence off the UI thread: wait 1.5 s, get the
        // first-notice log accepted, ask the caller to consume, notify the SDK server at most
        // twice, poll the grant result, then clean up the order database or start the reissue
        // handler.
        class PurchaseProcessThread extends Thread {

            /**
             * Monitor for the pause handshake: pauseThread sets pause before the run loop next
             * tests it, and resumeThread clears pause and wakes any wait on this object.
             */
            private final Object lock = new Object();
            private boolean pause = false;

            void pauseThread() {
                pause = true;
            }

            void resumeThread() {
                pause = false;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            /**
             * Handed to SendOrderListener.purchaseConsume; when the caller calls resume after
             * consuming, the worker continues.
             */
            final ConsumeListener consumeListener = new ConsumeListener() {
                @Override
                public void resume() {
                    resumeThread();
                }
            };

            /**
             * 延时线程进入阻塞状态
             */
            void onPause() {
                // Waits at most 30 s per call, and the run loop calls it again while pause is
                // still set. Example: a consume taking 70 s keeps the thread in three waits (30 +
                // 30 + 10 s) until resume clears the flag and notifies.
                synchronized (lock) {
                    try {
                        lock.wait(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            /**
             * 在主线程通知消耗，并暂停当前线程等待消耗结束
             */
            void purchaseConsume() {
                // Consumption is posted to the UI thread and pause is set right after posting; the
                // run loop tests pause only at the top of its next iteration, so any next notify
                // attempt waits for resume.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.purchaseConsume(consumeListener);
                    }
                });
                pauseThread();
            }

            /**
             * 查询发放状态
             *
             * @param callback 回调
             */
            private void queryOrderResult(Activity act, IabOrderInfo iabOrderInfo, final ISDK.Callback<ReportLogEntity.LogResponse> callback) {
                //先睡1s，再查
                try {
                    // Polls the grant result after a successful notify, with sleeps before and
                    // between queries; every failed query reports onError, so the callback may see
                    // several errors before a success.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 最多查询三次，间隔 1s
                int retry = 3;
                boolean isSuccess = false;
                // retry starts at 3 and is pre-decremented in the loop test, becoming 2, 1 and 0
                // after attempts one, two and three, so at most three queries run and a success
                // stops the loop early. Example: three failures take about 1 + 3 × 1 + 0.5 = 4.5 s
                // plus request time.
                do {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 订阅订单查询订阅发放接口
                    RechargeEntity.QueryOrderRequest queryOrderRequest = new RechargeEntity.QueryOrderRequest(act, iabOrderInfo.getUserId(), iabOrderInfo.getOrderId(), iabOrderInfo.getProductId().startsWith("sub_"));
                    // The query marks subscription orders by the sub_ prefix. An empty body
                    // reports ERR_RESPONSE_NULL and continue jumps to the while test, so it still
                    // uses up one of the three attempts.
                    String rawResponse = NetworkUtil.doRequest(queryOrderRequest);
                    if (TextUtils.isEmpty(rawResponse)) {
                        callback.onError(SdkError.ERR_RESPONSE_NULL);
                        continue;
                    }

                    BaseEntity.Response response = new BaseEntity.Response(rawResponse);
                    if (response.isSuccess()) {
                        callback.onSuccess(new ReportLogEntity.LogResponse(rawResponse));
                        isSuccess = true;
                    } else {
                        callback.onError(response.getError());
                    }

                } while (!isSuccess && --retry > 0);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 若为false证明查询支付结果失败，模拟成功
                if (!isSuccess) {
                    // When no query succeeded, this fixed state 1 response is passed to onSuccess,
                    // so listener.onSuccess in run still fires without a confirmed grant.
                    callback.onSuccess(new ReportLogEntity.LogResponse("{\"state\":1,\"message\":\"Order Notification Game Success\",\"data\":[]}"));
                }
            }

            @Override
            public void run() {
                // 通知SDK服务器的次数
                int count = 2;
                // firstNoticeState holds the state last returned by the first-notice log, and
                // notified records whether a notify returned 1; count caps notify attempts at two.
                // payType, read once, picks both the consume rule on failure and the database
                // cleaned up on delivery.
                int firstNoticeState = 0;
                boolean notified = false;
                String payType = request.getPayType();

                try {
                    // Initial 1.5 s delay before the first request of the sequence.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                while (count > 0) {

                    // Holds here while a consume started by purchaseConsume is still running.
                    while (pause) {
                        onPause();
                    }

                    // Until the first-notice log returns state 1, each iteration resends it and
                    // continues without decrementing count and without a delay; once accepted,
                    // purchaseConsume is requested once and the next iteration waits for resume
                    // before notifying.
                    if (1 != firstNoticeState) {
                        // 上报首次通知，成功前不计入通知次数
                        firstNoticeState = sendPayRequestLogData(act, request, 1, "First Notice of order");
                        if (1 == firstNoticeState) {
                            // 首通知成功
                            purchaseConsume();

                        }
                        continue;
                    }

                    try {
                        // Only a result of 1 counts as delivered; any other state is a failed
                        // attempt. An exception here is logged with state -6008 and also uses up
                        // an attempt.
                        int notifyResult = sendOrderToSdkServer(act, request);
                        notified = 1 == notifyResult;
                        if (notified) {
                            BlackLog.showLogE(TAG, "Time - Start = " + System.currentTimeMillis() + " platformOrderId:" + request.getOrderId());
                            // 查询发放结果
                            queryOrderResult(act, iabOrderInfo, new ISDK.Callback<ReportLogEntity.LogResponse>() {

                                @Override
                                public void onError(ErrorInfo error) {
                                    BlackLog.showLogE(TAG, "getOrderQueryResult - onError error:" + error.toString());
                                }

                                @Override
                                public void onSuccess(ReportLogEntity.LogResponse logResponse) {
                                    BlackLog.showLogD(TAG, "getOrderQueryResult - onSuccess" + logResponse.getRawResponse());
                                    if (logResponse.isSuccess()) {
                                        listener.onSuccess(iabOrderInfo);
                                        BlackLog.showLogE(TAG, "Time - End = " + System.currentTimeMillis());
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    BlackLog.showLogW(TAG, "getOrderQueryResult - onCancel");
                                }
                            });

                        } else {

                            // On failure payType decides whether the purchase is consumed anyway:
                            // google on 107 unless the product starts with sub_, onestore on 106,
                            // amazon on 102; other pay types, including fbcloud, are not consumed
                            // here. Example: a google "gem_100" order answered with 107 is
                            // consumed, and any next attempt waits for resume.
                            switch (payType) {

                                case "google":
                                    // 如果是订阅，请求失败不消耗
                                    if (!request.getProductId().startsWith("sub_") &&
                                            107 == notifyResult) {
                                        // 联机请求失败仅消耗
                                        purchaseConsume();
                                    }
                                    break;

                                case "onestore":
                                    if (106 == notifyResult) {
                                        // 联机请求失败仅消耗
                                        purchaseConsume();
                                    }
                                    break;
                                case "amazon":
                                    if (102 == notifyResult) {
                                        purchaseConsume();
                                    }
                                    break;

                                default:
                                    break;
                            }

                        }

                    } catch (Exception e) {
                        sendPayRequestLogData(act.getApplicationContext(), request, -6008, "NotifySDKServer Exception");
                        e.printStackTrace();
                    }

                    // Delivery ends the loop; otherwise count drops, so two failed notifies take
                    // it from 2 to 0 and leave the loop with notified false.
                    if (notified) {
                        break;
                    }
                    count--;
                }

                // After delivery the stored order is removed from its store's database so the
                // reissue handler does not pick it up again; a google subscription instead saves
                // its purchase JSON and signature through SubsResultDbHelper. Exceptions during
                // cleanup are only printed, and the flow still counts as delivered.
                if (notified) {
                    BlackLog.showLogD("pay result is successfully sent to the server this time,now delete it from the db");
                    try {
                        // 请求成功则删除库数据
                        switch (payType) {
                            case "google":
                                if (request.getProductId().startsWith("sub_")) {
                                    //订阅商品，保存订阅原始数据
                                    new SubsResultDbHelper(act).savePurchaseJson(request.getOriginalJson(), request.getPurchaseSignature());
                                } else {
                                    //普通商品
                                    new GoogleInAppDbHelper(act).deleteOrder(request);
                                }
                                break;

                            case "onestore":
                                // 请求成功后删除库表的支付数据
                                new OneStoreInAppDbHelper(act).deleteOrder(request);
                                break;

                            case "amazon":
                                // 请求成功后删除库表的支付数据
                                new AmazonInAppDbHelper(act).deleteOrder(request);
                                break;

                            case "fbcloud":
                                // 请求成功后删除库表的支付数据
                                new FacebookInAppDbHelper(act).deleteOrder(request);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // After two failed notifies the reissue handler is started for the stored
                    // orders, the failure is logged with state -6009, and the listener receives
                    // ERR_PAY_CALLBACK_RESPONSE_FAIL on this worker thread.
                    BlackLog.showLogE("failed to send pay result to the server this time,now start the sending thread to handle it");
                    // 启动补发线程
                    startOrderReissueHandler(act);
                    sendPayRequestLogData(act.getApplicationContext(), request, -6009, "NotifyResult == false");
                    listener.onFail(SdkError.ERR_PAY_CALLBACK_RESPONSE_FAIL);
                }
            }
        }

        // Each call starts its own thread, so sequences for different purchases run in parallel.
        new PurchaseProcessThread().start();
    }

    /**
     * 上报支付记录日志
     *
     * @param ctx                上下文
     * @param request            请求参数
     * @param sdkServerPayResult 支付结果状态
     * @param desc               描述
     * @return 服务器返回的状态
     */
    public static int sendPayRequestLogData(Context ctx,
                                            RechargeEntity.IabPayResultRequest request,
                                            int sdkServerPayResult,
                                            String desc) {

        // The result code is sent as a string, e.g. -6009 becomes "-6009". The request is
        // synchronous and the log response's state is returned, which run compares with 1 to
        // accept the first notice.
        RechargeEntity.IabResultLogRequest logRequest = new RechargeEntity.IabResultLogRequest(ctx, request, sdkServerPayResult + "", desc);
        String rawResponse = NetworkUtil.doRequest(logRequest);
        BaseEntity.Response response = new BaseEntity.Response(rawResponse);
        return response.getState();
    }


    /**
     * 上报 SDK 订单与 google 订单相同 订单号
     *
     * @param ctx
     * @param skuId
     * @param developerPayload
     * @param error
     */
    public static void sendPaySdkOrderIdDuplicateRequest(Context ctx,
                                                         String skuId,
                                                         String developerPayload,
                                                         ErrorInfo error) {
        // A null context sends nothing. Without an error the report uses state -999 and message
        // "NULL"; the post has no callback, so its outcome is not observed.
        if (ctx == null) {
            return;
        }
        int state = -999;
        String msg = "NULL";
        if (error != null) {
            state = error.getState();
            msg = error.getMsg();
        }

        RechargeEntity.IabGoogleOrderDuplicateLogRequest requestLog = new RechargeEntity.IabGoogleOrderDuplicateLogRequest(ctx, skuId, developerPayload, state, msg);
        RequestControl.getInstance().doPost(requestLog, null);
    }


    /**
     * 设置用于获取交易单号的 SubmitCpTradeSnListener
     *
     * @param submitCpTradeSnListener
     */
    public static void setSubmitCpTradeSnFlow(com.welnemex.sdk.frame.ISDK.SubmitCpTradeSnListener submitCpTradeSnListener) {
        BlackLog.showLogI("setSubmitCpTradeSnFlow called");

        // Replaces any earlier listener; passing null makes hasSubmitCpTradeSnListener false and
        // makeIabOrderInfo return null.
        mSubmitCpTradeSnListener = submitCpTradeSnListener;
    }

    /**
     * 发起购买请求，第三个参数会被替换为应用名称
     *
     * @param act      activity
     * @param callback 支付回调
     */
    public static void startIabPay(Activity act, String userId, String userLevel, String appName,
                                   String roleId, String serverId, String serverName, String vipLevel,
                                   String roleLevel, String partyName, String ext, String notifyUrl,
                                   String productId, String productName, String price, String signature,
                                   String roleName, String moneyType, String goodsId, String goodsName,
                                   String goodsDesc, String cpTradeSn, final ISDK.Callback<String> callback) {

        // The appName argument is replaced by AppPackageInfo.getAppNameLabel(), and orderSn is
        // null, so an SDK order is submitted later in the flow.
        startIabPayAndOrderSn(act, null, userId, userLevel, AppPackageInfo.getAppNameLabel(), roleId, serverId, serverName,
                vipLevel, roleLevel, partyName, ext, notifyUrl, productId, productName, price, signature,
                roleName, moneyType, goodsId, goodsName, goodsDesc, cpTradeSn, callback);
    }

    /**
     * 使用指定订单号发起购买请求，订单号为空时向SDK服务器提交订单
     *
     * @param act      activity
     * @param orderSn  订单号
     * @param callback 支付回调
     */
    public static void startIabPayAndOrderSn(Activity act, String orderSn, String userId, String userLevel,
                                             String appName, String roleId, String serverId, String serverName,
                                             String vipLevel, String roleLevel, String partyName, String ext,
                                             String notifyUrl, String productId, String productName, String price,
                                             String signature, String roleName, String moneyType, String goodsId,
                                             String goodsName, String goodsDesc, String cpTradeSn,
                                             final ISDK.Callback<String> callback) {
        // ONE store rejects sub_ products up front with ERR_OS_PAY_NOT_SUPPORT_SUBS; every other
        // channel continues to the common checks.
        switch (ConfigInitializer.marketChannel) {

            case "onestore":
                if (productId.startsWith("sub_")) {

                    BlackLog.showLogE(TAG, "startIabPayAndOrderSn ->  The ONEStore does not support subscriptions");
                    callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                    return;
                }
                break;

            default:
                break;
        }

        // The logged-in SDK user id is checked here, not the userId argument, which is only copied
        // into the order.
        if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
            BlackLog.showLogE(TAG, "startIabPayAndOrderSn ->  userId == null | Empty ");
            callback.onError(SdkError.ERR_EMPTY_USER_ID);
            return;
        }

        // 非数字的角色等级按 0 处理
        if (TextUtils.isEmpty(roleLevel) || !TextUtils.isDigitsOnly(roleLevel) || Integer.parseInt(roleLevel) <= 0) {
            // Reached for "", for non-digit strings such as "abc" or "-3" (the minus is not a
            // digit), and for "0"; a value like "12" passes.
            BlackLog.showLogE(TAG, "startIabPayAndOrderSn ->  roleLevel <= 0");
            callback.onError(SdkError.ERR_ROLE_LEVEL_INCONFORMITY);
            return;
        }

        // Combines the caller's fields with the game order details; orderSn may be null, in which
        // case channelPay submits an order before buying.
        final IabOrderInfo iabOrderInfo = new IabOrderInfo(userId, userLevel, appName, roleId, serverId, serverName,
                vipLevel, roleLevel, partyName, ext, notifyUrl, productId, productName, price, signature);
        iabOrderInfo.setGameOrder(roleName, moneyType, goodsId, goodsName, goodsDesc, cpTradeSn);
        iabOrderInfo.setOrderId(orderSn);

        // 渠道控制为 1001 时走线下链接支付
        if (1001 == GameConfig.getObtainChannelControl()) {

            // With channel control 1001 the order always goes through payByOfflineUrl and never
            // reaches the Google unconsumed-purchase check or payByThirdUrl.
            payByOfflineUrl(act, iabOrderInfo, new ThirdPayTypeListener(act, iabOrderInfo, callback));
            return;

        }

        switch (ConfigInitializer.marketChannel) {
            case "google":
                // For google, an unconsumed purchase whose SKU equals the requested product skips
                // the server URL lookup: an SDK order is submitted and the store purchase starts
                // directly. Only the first match is handled, and the method returns right after
                // submitting it.
                List<Purchase> list = OrderMissedRemedialer.getInstance().getUnconsumedPurchases();
                if (list != null && list.size() > 0) {
                    for (Purchase purchase : list) {
                        if (purchase != null && iabOrderInfo.getProductId().equals(purchase.getSku())) {
                            BlackLog.showLogD(TAG, "GOOGLE promotion pay sku = " + purchase.getSku());
                            submitSdkIabOrderTask(act, iabOrderInfo, new ISDK.Callback<String>() {
                                @Override
                                public void onSuccess(String cpTradeSn) {
                                    iabOrderInfo.setOrderId(cpTradeSn);
                                    if (iabOrderInfo.getProductId().startsWith("sub_")) {
                                        GoogleApi.getInstance().startSubsBuy(act, iabOrderInfo, callback);

                                    } else {
                                        // The order's money is saved under "Sdk_Trade_Sn:" plus
                                        // the new order id, e.g. key Sdk_Trade_Sn:ORD123, before
                                        // the in-app buy; subscriptions skip this.
                                        SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                                        GoogleApi.getInstance().startInAppBuy(act, iabOrderInfo, callback);
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo error) {
                                    if (callback != null) {
                                        callback.onError(error);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (callback != null) {
                                        callback.onCancel();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
                break;

            default:
                break;
        }
        // Every other case, including google with no matching unconsumed purchase, asks the server
        // how to pay via payByThirdUrl.
        payByThirdUrl(act, iabOrderInfo, new ThirdPayTypeListener(act, iabOrderInfo, callback));
    }

    /**
     * 订阅升级或降级提示弹窗，仅 Google 支持
     *
     * @param act      activity
     * @param callback 回调
     */
    public static void subPriceChangeTipsPopUp(Activity act, String userId, String userLevel, String appName,
                                               String roleId, String serverId, String serverName, String vipLevel,
                                               String roleLevel, String partyName, String ext, String notifyUrl,
                                               String productId, String productName, String price, String signature,
                                               final ISDK.Callback<String> callback) {

        // amazon, onestore and web fail with their not-supported errors; every other channel
        // reaches the GoogleApi subscription call. The user id check sits in the default branch,
        // so it runs only for those remaining channels.
        switch (ConfigInitializer.marketChannel) {

            case "amazon":
                    BlackLog.showLogE(TAG, "subPriceChangeTipsPopUp() ->  The Amazon does not support subscriptions");
                    callback.onError(SdkError.ERR_AMZ_PAY_NOT_SUPPORT_SUBS);
                    return;

            case "onestore":
                BlackLog.showLogE(TAG, "subPriceChangeTipsPopUp() ->  The ONE store does not support subscriptions");
                callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                return;

            case "web":
                    BlackLog.showLogE(TAG, "subPriceChangeTipsPopUp() ->  The Web does not support subscriptions");
                    callback.onError(SdkError.ERR_WEB_PAY_NOT_SUPPORT_SUBS);
                    return;

            default:
                if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
                    BlackLog.showLogE(TAG, "startPay() ->  userId == null | Empty ");
                    callback.onError(SdkError.ERR_EMPTY_USER_ID);
                    return;
                }
        }

        IabOrderInfo iabOrderInfo = new IabOrderInfo(userId, userLevel, appName, roleId, serverId, serverName,
                vipLevel, roleLevel, partyName, ext, notifyUrl, productId, productName, price, signature);

        // roleLevel is not checked here and no SDK order is submitted; the IabOrderInfo has no
        // game order details or order id set.
        GoogleApi.getInstance().startTipsSubPriceChange(act, iabOrderInfo, callback);

    }

    /**
     * 提交订单到SDK后台
     *
     * @param act          activity
     * @param iabOrderInfo 订单信息
     * @param callback     回调，成功返回订单号
     */
    public static void submitSdkIabOrderTask(Activity act, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "submitSdkIabOrderTask called");
        // Asks the SDK server to create an order. A non-empty successful response yields the order
        // id, which is written into iabOrderInfo and passed to SubmitOrderMonitor before
        // onSuccess; an empty body maps to ERR_RESPONSE_NULL and a failed one to the response's
        // error.
        RechargeEntity.SubmitOrderRequest request = new RechargeEntity.SubmitOrderRequest(act, iabOrderInfo);
        RequestControl.getInstance().doPostAndLoadingView(act, request, new ISDK.Callback<String>() {

            @Override
            public void onSuccess(String rawResponse) {
                if (TextUtils.isEmpty(rawResponse)) {
                    if (callback != null) {
                        callback.onError(SdkError.ERR_RESPONSE_NULL);
                    }
                } else {
                    BaseEntity.Response response = new BaseEntity.Response(rawResponse);
                    if (response.isSuccess()) {
                        if (callback != null) {
                            String order = new RechargeEntity.SubmitOrderResponse(rawResponse).getOrder();
                            iabOrderInfo.setOrderId(order);
                            // 请求成功后投递订单到监视管理器
                            SubmitOrderMonitor.forEach(iabOrderInfo);
                            callback.onSuccess(order);
                        }

                    } else {
                        if (callback != null) {
                            callback.onError(response.getError());
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * 启动补发单线程，补发数据库中未成功通知的订单
     *
     * @param ctx 上下文
     */
    public static void startOrderReissueHandler(Context ctx) {
        if (ctx == null) {
            return;
        }

        // The singleton keeps the application context rather than the passed one, so an Activity
        // passed here is not retained; work() returns at once if a reissue loop is already active.
        OrderReissueHandler.getInstance(ctx.getApplicationContext()).work();
    }

    /**
     * 订阅升降级，仅 Google 支持
     *
     * @param act          activity
     * @param oldProductId 用于订阅时升降级的旧商品id
     * @param callback     支付回调
     */
    public static void startSubChangeOrder(Activity act, String userId, String userLevel, String appName,
                                           String roleId, String serverId, String serverName, String vipLevel,
                                           String roleLevel, String partyName, String ext, String notifyUrl,
                                           String productId, String productName, String price, String signature,
                                           String oldProductId, final ISDK.Callback<String> callback) {

        // Same channel gate as subPriceChangeTipsPopUp: amazon, onestore and web fail with their
        // not-supported errors, and other channels need a logged-in user id before the change
        // order goes to GoogleApi with oldProductId.
        switch (ConfigInitializer.marketChannel) {

            case "onestore":
                BlackLog.showLogE(TAG, "startSubChangeOrder() ->  The ONE store does not support subscriptions");
                callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                return;

            case "amazon":
                BlackLog.showLogE(TAG, "startSubChangeOrder() ->  The amazon store does not support subscriptions");
                callback.onError(SdkError.ERR_AMZ_PAY_NOT_SUPPORT_SUBS);
                return;

            case "web":
                BlackLog.showLogE(TAG, "startSubChangeOrder() ->  The web does not support subscriptions");
                callback.onError(SdkError.ERR_WEB_PAY_NOT_SUPPORT_SUBS);
                return;

            default:
                if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId())) {
                    BlackLog.showLogE(TAG, "startSubChangeOrder() ->  userId == null | Empty ");
                    callback.onError(SdkError.ERR_EMPTY_USER_ID);
                    return;
                }
        }

        IabOrderInfo iabOrderInfo = new IabOrderInfo(userId, userLevel, appName, roleId, serverId, serverName,
                vipLevel, roleLevel, partyName, ext, notifyUrl, productId, productName, price, signature);

        GoogleApi.getInstance().startSubChangeOrder(act, iabOrderInfo, oldProductId, callback);
    }

    /**
     * 根据当前渠道发起渠道支付
     *
     * @param act          activity
     * @param iabOrderInfo 订单信息
     * @param callback     支付回调
     */
    private static void startChannelPay(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        // Called once the order id is set. Every channel except google rejects sub_ products with
        // its own not-supported error; each non-subscription purchase first saves the order money
        // under "Sdk_Trade_Sn:" plus the order id; web and unknown channels report onCancel.
        BlackLog.showLogI(TAG, "startChannelPay called -> TempData.MarketChannel:" + ConfigInitializer.marketChannel);
        switch (ConfigInitializer.marketChannel) {
            case "google":
                if (iabOrderInfo.getProductId().startsWith("sub_")) {
                    GoogleApi.getInstance().startSubsBuy(act, iabOrderInfo, callback);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                    GoogleApi.getInstance().startInAppBuy(act, iabOrderInfo, callback);
                }
                break;

            case "onestore":
                if (iabOrderInfo.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(TAG, "submitSdkIabOrder() ->  The ONEStore does not support subscriptions");
                    callback.onError(SdkError.ERR_OS_PAY_NOT_SUPPORT_SUBS);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                    OneStoreApi.getInstance().startInAppBuy(act, iabOrderInfo, callback);
                }
                break;

            case "amazon":
                if (iabOrderInfo.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(TAG, "submitSdkIabOrder() ->  The Amazon does not support subscriptions");
                    callback.onError(SdkError.ERR_AMZ_PAY_NOT_SUPPORT_SUBS);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                    AmazonApi.getInstance().startInAppBuy(act, iabOrderInfo, callback);
                }
                break;

            case "fbcloud":
                if (iabOrderInfo.getProductId().startsWith("sub_")) {
                    BlackLog.showLogE(TAG, "submitSdkIabOrder() ->  The Facebook cloud does not support subscriptions");
                    callback.onError(SdkError.ERR_FB_PAY_NOT_SUPPORT_SUBS);
                } else {
                    SharedPreferencesControl.putString(act, "Sdk_Trade_Sn:" + iabOrderInfo.getOrderId(), iabOrderInfo.getMoney());
                    FacebookCloudApi.getInstance().startInAppPay(act, iabOrderInfo, callback);
                }
                break;

            default:
                if (callback != null) {
                    callback.onCancel();
                }
                break;
        }
    }

    /**
     * purchaseConsume is posted to the UI thread, while onSuccess and onFail are called on the
     * worker thread, except the null-request onFail, which runs on the thread that called
     * sendOrderToServerFlow.
     */
    public interface SendOrderListener {
        /**
         * 通知消耗购买，在主线程执行，消耗结束后调用{@link ConsumeListener#resume()}
         */
        void purchaseConsume(ConsumeListener listener);

        /**
         * 支付流程完成
         */
        void onSuccess(IabOrderInfo iabOrderInfo);

        /**
         * 支付流程失败
         */
        void onFail(ErrorInfo error);

    }

    /**
     * Turns a pay-method decision into UI: webPay opens WebDialog, the choose dialog lets the
     * player pick web or store, ugcPay goes to UGCoinControl, and channelPay makes sure an SDK
     * order exists before startChannelPay. The same callback receives the final result of
     * whichever path runs.
     */
    private static class ThirdPayTypeListener implements PayTypeListener {

        private final Activity act;
        private final IabOrderInfo iabOrderInfo;
        private final ISDK.Callback<String> callback;


        public ThirdPayTypeListener(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
            this.act = act;
            this.iabOrderInfo = iabOrderInfo;
            this.callback = callback;
        }

        @Override
        public void webPay(String url) {
            WebDialog.create(act).loadUrl(url, callback).show();
        }

        @Override
        public void payChooseDialogPopup(final String url) {
            // The dialog reports "web" for the web choice and any other string for the store
            // choice; web opens url when checkLink accepts it and otherwise falls back to ugcPay.
            // payByThirdUrl passes a null url here when the UGC flag is on.
            PayChooseDialog.newInstance(act).setup(iabOrderInfo, new ISDK.Callback<String>() {

                @Override
                public void onSuccess(String s) {
                    if ("web".equals(s)) {
                        if (CheckUtil.checkLink(url)) {
                            webPay(url);
                        } else {
                            ugcPay();
                        }

                    } else {
                        channelPay();
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }

                @Override
                public void onCancel() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }).show();
        }

        @Override
        public void ugcPay() {
            // Hands the order to UGCoinControl with the same callback; no SDK order is submitted
            // here first.
            UGCoinControl.startInAppBuy(act, iabOrderInfo, callback);
        }

        @Override
        public void channelPay() {

            // When hasOrderId is true the store purchase starts at once; otherwise the SDK server
            // creates the order and its id is stored in iabOrderInfo before startChannelPay runs.
            if (iabOrderInfo.hasOrderId()) {
                startChannelPay(act, iabOrderInfo, callback);
            } else {
                submitSdkIabOrderTask(act, iabOrderInfo, new ISDK.Callback<String>() {
                    @Override
                    public void onError(ErrorInfo error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(String cpTradeSn) {
                        iabOrderInfo.setOrderId(cpTradeSn);
                        startChannelPay(act, iabOrderInfo, callback);
                    }

                    @Override
                    public void onCancel() {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
            }
        }
    }

    /**
     * 落地支付方式处理类型
     */
    private interface PayTypeListener {

        /**
         * 打开网页支付
         *
         * @param url
         */
        void webPay(String url);

        /**
         * 弹出选择窗口
         *
         * @param url
         */
        void payChooseDialogPopup(final String url);

        /**
         * ugcoin支付
         *
         */
        void ugcPay();

        /**
         * 渠道支付
         */
        void channelPay();
    }

    /**
     * 消耗结束回调
     */
    public interface ConsumeListener {
        /**
         * Called when consumption finishes; until then the worker thread keeps waiting in 30 s
         * steps.
         */
        void resume();
    }

    /**
     * 查询订单金额并上报支付事件到 facebook
     *
     * @param context   上下文
     * @param orderId   订单id
     */
    private static void logPayEvent(final Context context, final String orderId) {
        // Skips a null context or empty order id; otherwise asks the server for the order amount
        // and logs a FacebookApi pay event only when the amount parses to a positive number,
        // always in USD from Locale.US whatever amountType says.
        if (context == null
                || TextUtils.isEmpty(orderId)) {
            return;
        }

        RechargeEntity.QueryOrderAmountRequest orderAmountRequest = new RechargeEntity.QueryOrderAmountRequest(context, orderId);
        RequestControl.getInstance().doPost(orderAmountRequest, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                RechargeEntity.QueryOrderAmountResponse queryOrderAmountResponse = new RechargeEntity.QueryOrderAmountResponse(response);
                if (queryOrderAmountResponse.isSuccess()) {
                    String productId = queryOrderAmountResponse.getProductId();
                    String amount = queryOrderAmountResponse.getAmount();
                    String amountType = queryOrderAmountResponse.getAmountType();
                    BlackLog.showLogD(TAG, "payEventLogger -> productId:" + productId + " amount:" + amount + " amountType:" + amountType);
                    if (!TextUtils.isEmpty(amount)) {
                        try {
                            // Example: amount "4.99" logs 4.99 USD with product_id, amount and
                            // amount_type in the params; "0" and "-1" log nothing, and "abc"
                            // throws NumberFormatException, which is caught and logged.
                            final double amountDouble = Double.parseDouble(amount);
                            final Bundle params = new Bundle();
                            params.putString("product_id", productId);
                            params.putString("amount", amount);
                            params.putString("amount_type", amountType);

                            if (amountDouble > 0) {
                                FacebookApi.getInstance().eventsLogger_PAY_IN_SDK(context, amountDouble, Currency.getInstance(Locale.US), params);
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            BlackLog.showLogE(TAG, "Double.parseDouble(amount) NumberFormatException e = " + e.toString());
                        }
                    }
                }
            }

            // Errors and cancels are ignored, so a failed amount lookup only means no event is
            // logged.
            @Override
            public void onError(ErrorInfo error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 支付结果补发线程处理类，目前采用倍增时间递增补发机制
     */
    private static class OrderReissueHandler {

        /**
         * Context captured by the first getInstance call; later calls with other contexts do not
         * change it because the constructor runs once.
         */
        private static Context mCtx;
        /**
         * Volatile for the double-checked locking in getInstance.
         */
        private volatile static OrderReissueHandler instance;
        private GoogleInAppDbHelper mGoogleInAppDbHelper = null;
        private OneStoreInAppDbHelper mOnestoreInAppDbHelper = null;
        private AmazonInAppDbHelper mAmazonInAppDbHelper = null;
        private FacebookInAppDbHelper mFbCloudInAppDbHelper = null;
        private OrderCallbackDbHelper mOrderCallbackDBHelper = null;
        /**
         * True while a working() loop runs; work() reads it before starting a thread, and
         * working() checks it again under its lock.
         */
        private volatile boolean isWorking = false;
        /**
         * Starts true so the first round runs without waiting; any undelivered order sets it
         * false, and it returns to true only when every table is empty.
         */
        private volatile boolean allFinished = true;
        /**
         * True only in the first round after the singleton is created; passed to
         * queryCallbackState for every order in that round, then cleared.
         */
        private volatile boolean appLaunchRequestFirst = true;

        /**
         * The unsynchronized read makes repeat calls cheap, and the second check inside the lock
         * keeps two threads from building two handlers.
         */
        public static OrderReissueHandler getInstance(Context ctx) {

            if (instance == null) {
                synchronized (OrderReissueHandler.class) {
                    if (instance == null) {
                        instance = new OrderReissueHandler(ctx);
                    }
                }
            }
            return instance;
        }

        private OrderReissueHandler(Context ctx) {
            OrderReissueHandler.mCtx = ctx;
            initDbHelpers(ctx);
        }


        /**
         * 初始化支付DB操作类
         *
         * @param ctx
         */
        private void initDbHelpers(Context ctx) {
            // The helpers are built once with the constructor's context and reused by every round.
            mGoogleInAppDbHelper = new GoogleInAppDbHelper(ctx);
            mOnestoreInAppDbHelper = new OneStoreInAppDbHelper(ctx);
            mAmazonInAppDbHelper = new AmazonInAppDbHelper(ctx);
            mFbCloudInAppDbHelper = new FacebookInAppDbHelper(ctx);
            mOrderCallbackDBHelper = new OrderCallbackDbHelper(ctx);
        }

        /**
         * 启动补发线程执行数据库内的补发请求
         */
        public void work() {

            if (isWorking) {
                BlackLog.showLogW(TAG, "An Active Handler Thread for sending orders is already running,return");
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    try {
                        // Exceptions from working() are swallowed and end this thread.
                        working();
                    } catch (Exception ignored) {
                    }
                }
            }.start();
        }

        /**
         * 补发未完成时的轮询周期倍数
         */
        private int multiple = 1;

        /**
         * 循环补发数据库中的订单，直至所有补发列表为空；有未完成的补发时按倍增周期等待
         */
        public synchronized void working() {

            // Each round reads all four store tables, stops when all are empty, otherwise waits if
            // the last round left work and then resends every stored order per store. Example: if
            // round one leaves an order undelivered, round two waits 90 s, round three 180 s,
            // round four 270 s, as multiple grows by one per wait.
            BlackLog.showLogD(TAG, "OrderReissueHandler working() called");
            if (isWorking) {
                BlackLog.showLogW(TAG, "THREAD FOR SENDING PAY RESULTS IS ALREADY RUNNING");
                return;
            }
            isWorking = true;
            // There is no attempt limit: the loop ends only when all tables are empty, so an order
            // the server keeps refusing keeps the thread running with longer waits.
            while (true) {
                // 拉取订单延迟补发列表
                ArrayList<RechargeEntity.IabPayResultRequest> orderForGoogleArray = mGoogleInAppDbHelper.getAllOrders();
                ArrayList<RechargeEntity.IabPayResultRequest> orderForOnestoreArray = mOnestoreInAppDbHelper.getAllOrders();
                ArrayList<RechargeEntity.IabPayResultRequest> orderForAmazonArray = mAmazonInAppDbHelper.getAllOrders();
                ArrayList<RechargeEntity.IabPayResultRequest> orderForFacebookArray = mFbCloudInAppDbHelper.getAllOrders();

                // Null and empty lists both count as empty.
                boolean allDbEmpty =
                        (orderForGoogleArray == null || orderForGoogleArray.size() <= 0)
                                && (orderForOnestoreArray == null || orderForOnestoreArray.size() <= 0)
                                && (orderForAmazonArray == null || orderForAmazonArray.size() <= 0)
                                && (orderForFacebookArray == null || orderForFacebookArray.size() <= 0);

                if (allDbEmpty) {
                    // 如果所有的补发列表都为空，则退出当前补发线程

                    BlackLog.showLogW(TAG, "NO PAY RESULT IN THE DB ANYMORE,NOW STOP");
                    isWorking = false;
                    allFinished = true;
                    break;

                } else if (!allFinished) {
                    // 上一轮有未完成的补发，等待后再补发
                    try {
                        // The lists were read before this sleep, so orders stored during the wait
                        // are handled in the following round; an interrupt only shortens the wait.
                        BlackLog.showLogD(TAG, "Thread.sleep -> multiple:" + multiple + " cycleTime:" + multiple * 90000L);

                        // multiple is post-incremented and never reset, even when the loop exits,
                        // so a later run that needs to wait continues from it, e.g. 4 × 90 s after
                        // three earlier waits.
                        Thread.sleep(multiple++ * 90000L);

                    } catch (InterruptedException ignored) {
                    }
                }

                // 逐个渠道补发
                reissueGoogleOrders(orderForGoogleArray);
                reissueOneStoreOrders(orderForOnestoreArray);
                reissueAmazonOrders(orderForAmazonArray);
                reissueFacebookOrders(orderForFacebookArray);
                // Cleared after the first full round, so queryCallbackState sees true only for
                // that round.
                appLaunchRequestFirst = false;
            }
        }


        /**
         * 补发亚马逊订单，通知成功或需要消耗时执行消耗
         *
         * @param list 支付订单请求
         */
        private void reissueAmazonOrders(ArrayList<RechargeEntity.IabPayResultRequest> list) {
            if (list != null && list.size() > 0) {
                for (RechargeEntity.IabPayResultRequest iabPayResultRequest : list) {

                    // -1 deletes the row without contacting the server, 1 resends it, and any
                    // other state leaves the row for a later round.
                    int callbackState = mOrderCallbackDBHelper.queryCallbackState(iabPayResultRequest, appLaunchRequestFirst);
                    switch (callbackState) {
                        case -1:
                            // 无需补发，删除该数据
                            mAmazonInAppDbHelper.deleteOrder(iabPayResultRequest);
                            break;

                        case 1:
                            // 通知SDK服务器
                            int serverNotifyResult = sendOrderToSdkServer(mCtx, iabPayResultRequest);
                            // A delivered order is deleted; an undelivered one sets allFinished
                            // false so the next round waits first.
                            if (1 == serverNotifyResult) {
                                //请求成功，则删除该数据
                                mAmazonInAppDbHelper.deleteOrder(iabPayResultRequest);

                            } else {
                                if (allFinished) {
                                    allFinished = false;
                                }
                            }

                            // Amazon consumes after delivery too: a state 1 order is deleted and
                            // then consumed, while 102 and 107 consume but keep the row, so it is
                            // sent again next round. The receipt is rebuilt from the stored JSON
                            // and signature, and any failure there is only printed.
                            if (1 == serverNotifyResult || 102 == serverNotifyResult || 107 == serverNotifyResult) {
                                try {
                                    // 当前订单消耗
                                    ReceiptBuilder builder = new AmazonReceiptBuilderImpl(iabPayResultRequest.getOriginalJson(), iabPayResultRequest.getPurchaseSignature());
                                    AmazonReceiptConsumer.consumeReceipt(builder.build());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                }
            }
        }

        /**
         * 补发 google 订单，通知失败且需要消耗时执行消耗
         *
         * @param list 支付订单请求
         */
        private void reissueGoogleOrders(ArrayList<RechargeEntity.IabPayResultRequest> list) {
            // google rows are consumed only after a failed send answered with 107; a delivered row
            // is deleted without consuming here, and a consumed row stays stored, so later rounds
            // resend it.
            if (list != null && list.size() > 0) {
                for (RechargeEntity.IabPayResultRequest iabPayResultRequest : list) {

                    int callbackState = mOrderCallbackDBHelper.queryCallbackState(iabPayResultRequest, appLaunchRequestFirst);
                    switch (callbackState) {
                        case -1:
                            // 无需补发，删除该数据
                            mGoogleInAppDbHelper.deleteOrder(iabPayResultRequest);
                            break;

                        case 1:
                            // 通知SDK服务器
                            int serverNotifyResult = sendOrderToSdkServer(mCtx, iabPayResultRequest);
                            if (1 == serverNotifyResult) {
                                //请求成功，则删除该数据
                                mGoogleInAppDbHelper.deleteOrder(iabPayResultRequest);

                            } else {
                                if (allFinished) {
                                    allFinished = false;
                                }

                                // The Purchase is rebuilt from the stored original JSON and
                                // signature; exceptions from parsing or consuming are printed and
                                // the loop moves to the next order.
                                if (107 == serverNotifyResult) {
                                    try {
                                        // 当前订单消耗
                                        Purchase purchase = new Purchase(iabPayResultRequest.getOriginalJson(), iabPayResultRequest.getPurchaseSignature());
                                        PurchaseConsumeHelper.consumePurchase(purchase);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }


        /**
         * 补发 OneStore 订单，通知失败且需要消耗时执行消耗
         *
         * @param list 列表
         */
        private void reissueOneStoreOrders(ArrayList<RechargeEntity.IabPayResultRequest> list) {
            // Same rules as the google table, with state 106 as the consume trigger and the
            // PurchaseData rebuilt from the stored JSON and signature; a JSONException is printed
            // and the loop goes on.
            if (list != null && list.size() > 0) {
                for (RechargeEntity.IabPayResultRequest iabPayResultRequest : list) {

                    int callbackState = mOrderCallbackDBHelper.queryCallbackState(iabPayResultRequest, appLaunchRequestFirst);
                    switch (callbackState) {
                        case -1:
                            // 无需补发，删除该数据
                            mOnestoreInAppDbHelper.deleteOrder(iabPayResultRequest);
                            break;

                        case 1:
                            // 通知SDK服务器
                            int serverNotifyResult = sendOrderToSdkServer(mCtx, iabPayResultRequest);
                            if (1 == serverNotifyResult) {
                                //请求成功，则删除该数据
                                mOnestoreInAppDbHelper.deleteOrder(iabPayResultRequest);

                            } else {
                                if (allFinished) {
                                    allFinished = false;
                                }

                                if (106 == serverNotifyResult ) {
                                    try {
                                        // 当前订单消耗
                                        PurchaseData purchaseData = new PurchaseData(iabPayResultRequest.getOriginalJson(), iabPayResultRequest.getPurchaseSignature());
                                        OneStoreOrderUtils.consumePurchase(purchaseData);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }

        /**
         * 补发 facebook 订单，通知失败且需要消耗时执行消耗
         *
         * @param list 列表
         */
        private void reissueFacebookOrders(ArrayList<RechargeEntity.IabPayResultRequest> list) {
            // States 102 and 107 consume by reading purchaseToken from the stored JSON; an empty
            // JSON skips consumption, and a missing purchaseToken key throws JSONException, which
            // the catch prints. The consume call gets no callback, so its outcome is not checked.
            if (list != null && list.size() > 0) {
                for (RechargeEntity.IabPayResultRequest iabPayResultRequest : list) {

                    int callbackState = mOrderCallbackDBHelper.queryCallbackState(iabPayResultRequest, appLaunchRequestFirst);
                    switch (callbackState) {
                        case -1:
                            // 无需补发，删除该数据
                            mFbCloudInAppDbHelper.deleteOrder(iabPayResultRequest);
                            break;

                        case 1:
                            // 通知SDK服务器
                            int serverNotifyResult = sendOrderToSdkServer(mCtx, iabPayResultRequest);
                            if (1 == serverNotifyResult) {
                                //请求成功，则删除该数据
                                mFbCloudInAppDbHelper.deleteOrder(iabPayResultRequest);

                            } else {
                                if (allFinished) {
                                    allFinished = false;
                                }

                                if (102 == serverNotifyResult || 107 == serverNotifyResult) {
                                    try {
                                        // 当前订单消耗
                                        if (!TextUtils.isEmpty(iabPayResultRequest.getOriginalJson())) {
                                            JSONObject jsonObject = new JSONObject(iabPayResultRequest.getOriginalJson());
                                            String purchaseToken = jsonObject.getString("purchaseToken");
                                            //消耗
                                            FacebookCloudApi.getInstance().consumePurchase(mCtx, purchaseToken, null);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

}
