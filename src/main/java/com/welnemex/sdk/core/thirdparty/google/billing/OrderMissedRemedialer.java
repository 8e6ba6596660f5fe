/*
 * Recovers Google Play purchases that were paid for but never finished. resubmitOrder connects the
 * shared BillingClient if it is not ready, then queries owned in-app purchases and owned
 * subscriptions. In-app purchases that have a payload, a Google order ID or an empty SKU go to the
 * local order store. Those lacking both payload and order ID are kept one per SKU in
 * unconsumedPurchases, and their SKU details are fetched asynchronously into skuDetailsMap.
 * Subscription purchases that isSaveNeeded flags are sent to the SDK server on a background
 * thread. PurchaseConsumeHelper consumes through the client created here, so resubmitOrder must
 * run before any consumption can happen.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.entity.RechargeEntity;
import com.welnemex.sdk.core.thirdparty.google.GoogleApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderMissedRemedialer {

    private static final String LOG_TAG = "GPOrderMissedRemedialer";
    private static OrderMissedRemedialer instance;
    /**
     * Created by setupBillingClient. It is null until resubmitOrder has run once, and it is
     * replaced on every new setup.
     */
    private BillingClient billingClient;
    /**
     * Null until the first OK in-app query. After that it is rebuilt on each OK query and holds at
     * most one purchase per SKU, and only purchases with neither a payload nor a Google order ID.
     */
    private List<Purchase> unconsumedPurchases;
    /**
     * Filled only by queryPurchasesInfo's async callback and never cleared, so details from
     * earlier queries stay available.
     */
    private HashMap<String, SkuDetails> skuDetailsMap;

    /**
     * Lazily creates the single instance. The inner null check stops two threads that both passed
     * the outer check from each creating one.
     */
    public static OrderMissedRemedialer getInstance() {
        if (instance == null) {
            synchronized (OrderMissedRemedialer.class) {
                if (instance == null) {
                    instance = new OrderMissedRemedialer();
                }
            }
        }
        return instance;
    }

    private OrderMissedRemedialer() {
    }

    /**
     * Runs a synchronous INAPP query on the client, which must already be set up. A non-OK result
     * leaves unconsumedPurchases exactly as it was.
     */
    private void queryUnConsumePurchases(final Context ctx) {
        BlackLog.showLogD("---queryUnConsumePurchases starts---");
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        // Check for INAPP results.
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Reset before the loop so that the per-SKU duplicate check below sees only this
            // query's purchases.
            unconsumedPurchases = null;
            unconsumedPurchases = new ArrayList<>();
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            // On an empty list, unconsumedPurchases stays empty and neither SKU details nor the
            // reissue handler are started.
            if (purchaseList != null && purchaseList.size() > 0) {
                GoogleInAppDbHelper inAppDbHelper = new GoogleInAppDbHelper(ctx);
                for (Purchase purchase : purchaseList) {
                    if (purchase == null) {
                        continue;
                    }

                    String productId = purchase.getSku();
                    // 没有payload和Google订单号的购买按SKU去重暂存,重复的照常入库
                    if (!TextUtils.isEmpty(GoogleApi.getInstance().convertObfuscatedProfileIdToDeveloperPayload(purchase)) ||
                            !TextUtils.isEmpty(purchase.getOrderId())
                            || TextUtils.isEmpty(productId)) {
                        // Reached when the purchase has a payload or a Google order ID, or has no
                        // SKU. Such purchases are stored directly. For example, a purchase with an
                        // order ID and no payload is saved and not kept for redeeming.
                        PurchaseConsumeHelper.saveOrderToDB(ctx, purchase, inAppDbHelper);
                        continue;
                    }
                    // Only purchases with neither payload nor order ID get here. The first one per
                    // SKU is kept. A second purchase with the same SKU in the list falls through
                    // and is saved to the store instead.
                    boolean isSkuRepeated = false;
                    // 在unconsumedPurchases判断是否重复
                    for (Purchase unconsumedPurchase : unconsumedPurchases) {
                        if (productId.equals(unconsumedPurchase.getSku())) {
                            isSkuRepeated = true;
                            break;
                        }
                    }
                    if (!isSkuRepeated) {
                        unconsumedPurchases.add(purchase);
                        continue;
                    }
                    PurchaseConsumeHelper.saveOrderToDB(ctx, purchase, inAppDbHelper);
                }
                // Both calls run after the loop so that the SKU list and the stored orders are
                // complete. The reissue handler starts whenever the query returned at least one
                // purchase.
                queryPurchasesInfo();
                RechargeControl.startOrderReissueHandler(ctx);
            }
        }
    }

    public List<Purchase> getUnconsumedPurchases() {
        return unconsumedPurchases;
    }

    /**
     * The purchase queries run only from the connection callback, so nothing is queried unless
     * setup finishes with OK.
     */
    private void setupBillingClient(final Context ctx) {
        try {
            billingClient = BillingClient.newBuilder(ctx)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        // Purchase updates delivered to this client are ignored, because this path
                        // only reads purchases the account already owns.
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

                        }
                    })
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    int billingResponseCode = billingResult.getResponseCode();
                    if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                        BlackLog.showLogD(LOG_TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                        queryUnConsumePurchases(ctx);
                        querySubsPurchases(ctx);
                    } else {
                        BlackLog.showLogE(LOG_TAG, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    BlackLog.showLogD(LOG_TAG, "startConnection -> onBillingServiceDisconnected ");
                }
            });
        } catch (Exception e) {
            // A failure while building or connecting is only logged. The client is then null or
            // not ready, so the next resubmitOrder call attempts setup again.
            e.printStackTrace();
            BlackLog.showLogE("exception when setup");
        }

    }

    /**
     * Reuses a ready client and queries at once; otherwise it sets up a client and lets the
     * connection callback run the same two queries. In both paths in-app purchases are queried
     * before subscriptions.
     */
    public void resubmitOrder(Context ctx) {
        BlackLog.showLogD("---resubmitOrder starts---");
        BlackLog.showLogD("---exists orders to resubmit");
        BlackLog.showLogD("---google iab starts to set up---");

        if (billingClient == null || !billingClient.isReady()) {
            setupBillingClient(ctx);
        } else {
            queryUnConsumePurchases(ctx);
            querySubsPurchases(ctx);
        }
    }

    /**
     * Queries owned subscriptions synchronously. A non-OK result, a null list or an empty list
     * ends the call with a warning.
     */
    private void querySubsPurchases(Context ctx) {
        BlackLog.showLogD("---querySubsPurchases starts---");
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        if (queryPurchases.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            BlackLog.showLogW(LOG_TAG, "querySubsPurchases queryPurchases.getResponseCode() != BillingResponse.OK");
            return;
        }

        final List<Purchase> purchasesList = queryPurchases.getPurchasesList();
        if (purchasesList == null) {
            BlackLog.showLogW(LOG_TAG, "querySubsPurchases purchasesList == null");
            return;
        }

        final int size = purchasesList.size();

        if (size <= 0) {
            BlackLog.showLogW(LOG_TAG, "querySubsPurchases purchasesList.size() <= 0");
            return;
        }

        // Database checks and server submission run on a new thread, using the final list and size
        // captured above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SubsResultDbHelper subsResultDbHelper = new SubsResultDbHelper(ctx);
                for (int i = 0; i < size; i++) {
                    Purchase purchase = purchasesList.get(i);
                    if (purchase != null) {
                        BlackLog.showLogD(LOG_TAG, "querySubsPurchases purchase : " + purchase.toString() + " index:" + i);
                        // A purchase is saved only when isSaveNeeded is true and
                        // sendOrderToSdkServer returns 1. Any other return leaves nothing saved
                        // for that purchase.
                        boolean isStateChangeOrder = subsResultDbHelper.isSaveNeeded(purchase);
                        BlackLog.showLogD(LOG_TAG, "querySubsPurchases isStateChangeOrder:" + isStateChangeOrder);
                        if (isStateChangeOrder) {
                            String payloadOrderId = GoogleApi.getInstance().convertObfuscatedProfileIdToDeveloperPayload(purchase);
                            RechargeEntity.IabPayResultRequest iabPayResultRequest = new RechargeEntity.IabPayResultRequest(ctx, payloadOrderId,
                                    purchase.getOriginalJson(), purchase.getSignature(), "google");
                            boolean isSubmit = (1 == RechargeControl.sendOrderToSdkServer(ctx, iabPayResultRequest));
                            if (isSubmit) {
                                subsResultDbHelper.savePurchase(purchase);
                            }
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Returns null for an empty SKU, before any details have loaded, or for a SKU that was never
     * fetched.
     */
    public SkuDetails getSkuDetails(String sku) {
        if (skuDetailsMap != null && !TextUtils.isEmpty(sku)) {
            return skuDetailsMap.get(sku);
        }
        return null;
    }

    /**
     * May return null or a client that is not ready, so callers check isReady before using it.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * 查询商品信息
     */
    private void queryPurchasesInfo() {
        // Collects the SKUs of the kept purchases, skipping empty ones, and asks Play for their
        // INAPP details asynchronously.
        BlackLog.showLogD("---queryPurchasesInfo starts---");
        // 查询在google play账户中未消耗的INAPP类型商品
        if (unconsumedPurchases == null || unconsumedPurchases.size() <= 0) {
            return;
        }
        List<String> skuList = new ArrayList<>();
        for (Purchase purchase : unconsumedPurchases) {
            String sku = purchase.getSku();
            if (TextUtils.isEmpty(sku)) {
                continue;
            }
            skuList.add(sku);
        }

        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // The callback stores one entry per SKU, replacing any earlier entry. A non-OK or empty
        // response leaves the map unchanged.
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BlackLog.showLogI(LOG_TAG, "SkuInappDetailsList -> load response success");
                    // 商品信息有值
                    if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                        BlackLog.showLogE(LOG_TAG, "SkuInappDetailsList -> skuDetailsList == null || skuDetailsList.size() <= 0");
                        return;
                    }
                    BlackLog.showLogI(LOG_TAG, "skuDetailsList -> size: " + skuDetailsList.size());
                    if (skuDetailsMap == null) {
                        skuDetailsMap = new HashMap<>();
                    }
                    for (SkuDetails details : skuDetailsList) {
                        if (details == null) {
                            continue;
                        }
                        String productId = details.getSku();
                        if (skuDetailsMap.containsKey(productId)) {
                            skuDetailsMap.remove(productId);
                        }
                        skuDetailsMap.put(productId, details);
                    }
                } else {
                    BlackLog.showLogE(LOG_TAG, "SkuInappDetailsList -> load response fail!");
                }
            }
        });

    }

}
