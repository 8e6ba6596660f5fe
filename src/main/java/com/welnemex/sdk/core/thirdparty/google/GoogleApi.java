/*
 * Sells Google Play products through the Play billing library. Prices come from SkuDetailsQuery
 * and are reshaped by RechargeControl.putProductPrice. An in-app buy first tries to pay the order
 * from a purchase that Play still holds; otherwise it opens a fresh BillingClient, queries the
 * product's SkuDetails and launches the purchase screen with the SDK order id in the profile id.
 * onInAppPurchases then filters the purchases that come back, stops a repeat of the last
 * successful order id, and sends the rest through PurchaseConsumeHelper.sendInAppOrderFlow, while
 * StorePayCallback reports to the game on the main thread. Subscription buys, price changes and
 * plan changes go to GoogleSubsHelper.
 */
package com.welnemex.sdk.core.thirdparty.google;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.black.tools.algorithm.Base64;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.StorePayCallback;
import com.welnemex.sdk.core.thirdparty.google.billing.BillingResponseHandler;
import com.welnemex.sdk.core.thirdparty.google.billing.GoogleSubsHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.OrderMissedRemedialer;
import com.welnemex.sdk.core.thirdparty.google.billing.PurchaseConsumeHelper;
import com.welnemex.sdk.core.thirdparty.google.billing.SkuDetailsQuery;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing: prices, in-app purchases (here) and subscriptions (GoogleSubsHelper). A
 * purchase carries the SDK user id and the SDK order id, Base64-encoded, as its obfuscated account
 * and profile ids.
 */
public class GoogleApi {
    private static final String TAG = "GoogleApi";
    private static GoogleApi instance;

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls still
     * make only one.
     */
    public static synchronized GoogleApi getInstance() {
        if (instance == null) {
            instance = new GoogleApi();
        }
        return instance;
    }

    public void getInAppProducts(Activity act, ArrayList<String> skuList, ISDK.Callback<HashMap<String, String>> callback) {
        getProducts(act, skuList, "inapp", callback);
    }

    /**
     * The prices of the products of that type ("inapp" or "subs") that Play sells: each value is
     * {"productId":..,"price":..} as JSON.
     */
    public void getProducts(Activity act, ArrayList<String> skuList, String type, final ISDK.Callback<HashMap<String, String>> callback) {
        // A null sku list becomes an empty array, so the query still runs and the result is an
        // empty price map.
        String[] skus = skuList == null ? new String[0] : skuList.toArray(new String[0]);
        new SkuDetailsQuery().querySkuDetails(act, skus, type, new ISDK.Callback<HashMap<String, SkuDetails>>() {
            @Override
            public void onSuccess(HashMap<String, SkuDetails> details) {
                HashMap<String, String> prices = new HashMap<>();
                // Keys are the skus that the query returned details for; a requested sku that Play
                // does not sell has no entry.
                for (Map.Entry<String, SkuDetails> entry : details.entrySet()) {
                    RechargeControl.putProductPrice(prices, entry.getKey(), entry.getValue().getPrice());
                }
                callback.onSuccess(prices);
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

    /**
     * Buys the order's product on a client of its own; a purchase that comes back goes through
     * PurchaseConsumeHelper.sendInAppOrderFlow, and callback gets the result on the main thread.
     * A purchase of the product that Play still holds (redeemed in the Play Store) pays the order
     * the same way, and no new purchase is made; it leaves the held list, so it pays one order only.
     */
    public void startInAppBuy(final Activity act, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> callback) {
        // Held purchases are matched by sku before any billing client is made; when one matches,
        // no purchase screen is shown.
        List<Purchase> held = OrderMissedRemedialer.getInstance().getUnconsumedPurchases();
        // held may be null, and the loop stops at the first match. For example, held = [A, B] and
        // product B matches at i = 1, and remove(1) takes B out, so a second order for B finds
        // nothing held.
        for (int i = 0; held != null && i < held.size(); i++) {
            if (iabOrderInfo.getProductId().equals(held.get(i).getSku())) {
                // A plain StorePayCallback is used here, so this path does not save the order id
                // as the last successful one, unlike the listener in onInAppPurchases.
                PurchaseConsumeHelper.sendInAppOrderFlow(act, held.remove(i), iabOrderInfo, new StorePayCallback(act, "google", callback));
                return;
            }
        }
        // Each buy gets its own client, whose listener is bound to this order and this callback,
        // so purchase updates reach only this order's handler.
        final BillingClient billingClient = BillingClient.newBuilder(act).enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        onInAppPurchases(act, iabOrderInfo, billingResult, purchases, callback);
                    }
                }).build();
        // The purchase screen is launched only after the connection reports OK; any other setup
        // code goes to the game as an error carrying that code and debug message.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    launchInAppOrder(act, billingClient, iabOrderInfo, callback);
                } else {
                    notifyError(act, callback, new ErrorInfo(billingResult.getResponseCode(), billingResult.getDebugMessage()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                BlackLog.showLogD(TAG, "startInAppBuy -> onBillingServiceDisconnected");
            }
        });
    }

    private void launchInAppOrder(final Activity act, final BillingClient billingClient, final IabOrderInfo iabOrderInfo,
                                  final ISDK.Callback<String> callback) {
        final String productId = iabOrderInfo.getProductId();
        // The details are queried on the same connected client, because the billing flow
        // parameters need the product's SkuDetails object.
        new SkuDetailsQuery().querySkuDetails(billingClient, new String[]{productId}, BillingClient.SkuType.INAPP,
                new ISDK.Callback<HashMap<String, SkuDetails>>() {
                    @Override
                    public void onSuccess(HashMap<String, SkuDetails> details) {
                        // A product that Play returned no details for ends as an ITEM_UNAVAILABLE
                        // error, before any purchase screen opens.
                        if (!details.containsKey(productId)) {
                            notifyError(act, callback, new ErrorInfo(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                                    "no SkuDetails of " + productId));
                            return;
                        }
                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                .setSkuDetails(details.get(productId))
                                .setObfuscatedAccountId(Base64.encode(SdkUserInfo.getInstance().getUserId().getBytes()))
                                .setObfuscatedProfileId(Base64.encode(iabOrderInfo.getOrderId().getBytes()))
                                .build();
                        // An OK here only means the purchase screen opened; the purchase itself
                        // arrives later in onPurchasesUpdated.
                        BillingResult result = billingClient.launchBillingFlow(act, params);
                        BlackLog.showLogD(TAG, "launchBillingFlow -> " + result);
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            notifyError(act, callback, new ErrorInfo(result.getResponseCode(), result.getDebugMessage()));
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        notifyError(act, callback, error);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
    }

    /**
     * The purchases of the order's product go to the SDK server for the order. A purchase of the
     * SDK order that last succeeded is a second payment of it: it is reported and consumed, and not
     * sent again.
     */
    private void onInAppPurchases(final Activity act, final IabOrderInfo iabOrderInfo, final BillingResult billingResult,
                                  final List<Purchase> purchases, final ISDK.Callback<String> callback) {
        // Dispatch by response code: OK goes to callOK, USER_CANCELED to callUSER_CANCELED (a
        // cancel to the game), and every other code to setDefaultResponse (an error).
        BillingResponseHandler.runBillingResponseCode(TAG, "onPurchasesUpdated", billingResult.getResponseCode(), new BillingResponseHandler() {
            @Override
            protected void callOK(String action) {
                // An OK with no purchase list is treated as an error, carrying the OK code and the
                // debug message.
                if (purchases == null) {
                    setDefaultResponse(action);
                    return;
                }
                for (Purchase purchase : purchases) {
                    // Purchases of other products, and purchases not yet PURCHASED (for example
                    // pending), are skipped without any callback.
                    if (!iabOrderInfo.getProductId().equals(purchase.getSku())
                            || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        continue;
                    }
                    String payload = convertObfuscatedProfileIdToDeveloperPayload(purchase);
                    // The SDK order id saved by the success listener below is compared here. A
                    // purchase carrying that same id is reported to the server, consumed so that
                    // Play no longer holds it, and answered with ERR_GP_PAY_ORDER_DUPLICATE.
                    if (RechargeControl.checkIsDuplicateSDKOrderId(act, payload)) {
                        RechargeControl.sendPaySdkOrderIdDuplicateRequest(act, purchase.getSku(), payload, SdkError.ERR_GP_PAY_ORDER_DUPLICATE);
                        PurchaseConsumeHelper.consumePurchase(purchase);
                        notifyError(act, callback, SdkError.ERR_GP_PAY_ORDER_DUPLICATE);
                        // The loop goes on, so each matching purchase in the list gets its own
                        // result on callback.
                        continue;
                    }
                    PurchaseConsumeHelper.sendInAppOrderFlow(act, purchase, iabOrderInfo,
                            new StorePayCallback(act, "google", callback) {
                                @Override
                                public void onSuccess(IabOrderInfo orderInfo) {
                                    // Saved before the game is told, so the duplicate check
                                    // already sees this order id when a later purchase carries it.
                                    RechargeControl.saveCurrentSuccessfulSDKOrderId(act, orderInfo.getOrderId());
                                    super.onSuccess(orderInfo);
                                }
                            });
                }
            }

            @Override
            protected void callUSER_CANCELED(String action) {
                callback.onCancel();
            }

            @Override
            protected void setDefaultResponse(String action) {
                // Also reached for an OK with a null list and for codes with no handler method;
                // the error carries billingResult's code and debug message.
                notifyError(act, callback, new ErrorInfo(billingResult.getResponseCode(), billingResult.getDebugMessage()));
            }
        });
    }

    /**
     * Reported to the SDK server, and to callback on the main thread.
     */
    private static void notifyError(final Activity act, final ISDK.Callback<String> callback, final ErrorInfo error) {
        // A throwaway StorePayCallback gives every error the same path: logged, reported to the
        // SDK server, and passed to callback on the main thread.
        new StorePayCallback(act, "google", callback).onError(error);
    }

    public void startSubsBuy(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        // Each call builds its own GoogleSubsHelper; no helper state outlives the call.
        new GoogleSubsHelper().buySubscription(act, iabOrderInfo, callback);
    }

    public void startTipsSubPriceChange(Activity act, IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        new GoogleSubsHelper().changePrice(act, iabOrderInfo, callback);
    }

    /**
     * The SDK server makes the order of the new subscription first; Play then replaces
     * oldProductId with it.
     */
    public void startSubChangeOrder(final Activity act, final IabOrderInfo iabOrderInfo, final String oldProductId,
                                    final ISDK.Callback<String> callback) {
        // Play is asked to swap plans only after the SDK server made the new order; the order
        // string itself is not used, and errors and cancels pass straight to callback.
        RechargeControl.submitSdkIabOrderTask(act, iabOrderInfo, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String order) {
                new GoogleSubsHelper().changeOrder(act, iabOrderInfo, oldProductId, callback);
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

    /**
     * The SDK order id that the purchase carries in its obfuscated profile id; "" when it carries
     * none.
     */
    public String convertObfuscatedProfileIdToDeveloperPayload(Purchase purchase) {
        // Account identifiers can be absent, for example on a purchase launched without them, and
        // are then read as no profile id.
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        String profileId = identifiers == null ? null : identifiers.getObfuscatedProfileId();
        // A missing or empty profile id gives "", not null, so callers can compare the result
        // without a null check.
        if (TextUtils.isEmpty(profileId)) {
            return "";
        }
        try {
            // The bytes are read back as UTF-8; a decode that throws IllegalArgumentException is
            // logged with the raw value and gives "".
            return new String(Base64.decode(profileId), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            BlackLog.showLogW(TAG, "obfuscatedProfileId is not Base64: " + profileId);
            return "";
        }
    }
}
