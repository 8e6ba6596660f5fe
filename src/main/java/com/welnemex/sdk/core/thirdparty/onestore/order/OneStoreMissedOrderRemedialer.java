/*
 * Recovers ONE store in-app purchases that were paid for but not consumed. resubmitOrder connects
 * a PurchaseClient on first use, and once setup returns RESULT_OK it queries inapp purchases. Each
 * non-null purchase is recorded through OneStoreOrderUtils.insertOrder, and then the order reissue
 * handler starts. OneStoreOrderUtils reads this shared client through getPurchaseClient to consume
 * purchases, so no consumption happens until connect has assigned it.
 */
package com.welnemex.sdk.core.thirdparty.onestore.order;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchasesListener;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.frame.info.GameConfig;

import java.util.List;

public class OneStoreMissedOrderRemedialer {

    private static final String TAG = "OSOrderMissedRemedialer";

    private static OneStoreMissedOrderRemedialer instance;

    /**
     * Stays null until the first resubmitOrder call and is never reset afterwards; it is assigned
     * before the connection result is known.
     */
    private PurchaseClient purchaseClient;

    private OneStoreMissedOrderRemedialer() {

    }

    public static OneStoreMissedOrderRemedialer getInstance() {
        if (null == instance) {
            synchronized (OneStoreMissedOrderRemedialer.class) {
                if (null == instance) {
                    instance = new OneStoreMissedOrderRemedialer();
                }
            }
        }
        return instance;
    }

    /**
     * 检查结果有内容，说明有未消费的订单
     */
    private void queryUnconsumedPurchases(final Context ctx) {
        BlackLog.showLogD(TAG, "---queryUnConsumePurchases starts---");

        // The response arrives asynchronously; a null or empty list means nothing is pending, and
        // no reissue is started.
        purchaseClient.queryPurchasesAsync("inapp", new PurchasesListener() {
            @Override
            public void onPurchasesResponse(IapResult iapResult, List<PurchaseData> purchaseDataList) {

                if (iapResult == null) {
                    BlackLog.showLogW(TAG, "queryProducts onError -> Null");
                    return;
                }

                if (iapResult.getResponseCode() == PurchaseClient.ResponseCode.RESULT_OK) {
                    BlackLog.showLogD(TAG, "PurchasesResult -> onSuccess ProductType: " + "inapp" + "List<PurchaseData> :" + purchaseDataList);
                    if (purchaseDataList != null && purchaseDataList.size() > 0) {
                        //方案： 没有走完扣款流程的，单独存一个table，放到订单补推的任务中去。
                        OneStoreInAppDbHelper dbHelper = new OneStoreInAppDbHelper(ctx);
                        for (PurchaseData purchase : purchaseDataList) {
                            if (purchase == null) {
                                continue;
                            }
                            OneStoreOrderUtils.insertOrder(ctx, purchase, dbHelper);
                        }
                        RechargeControl.startOrderReissueHandler(ctx);
                    }
                } else {
                    BlackLog.showLogE(TAG, "queryPurchasesAsync onError");
                }
            }
        });

    }

    /**
     * 补发订单
     */
    public void resubmitOrder(Context context) {
        BlackLog.showLogD(TAG, "---resubmitOrder starts---");

        if (null == purchaseClient) {
            // The first call only connects, and the query then runs from onSetupFinished, so a
            // failed setup leaves nothing queried. Later calls reuse the stored client whether or
            // not its setup succeeded.
            connect(context);
        } else {
            queryUnconsumedPurchases(context);
        }
    }

    public PurchaseClient getPurchaseClient() {
        return purchaseClient;
    }

    // 初始化，连接ONE store服务
    private void connect(final Context ctx) {
        try {
            // An exception while building or connecting is only logged; the caller is not told.
            purchaseClient = PurchaseClient.newBuilder(ctx).setBase64PublicKey(GameConfig.getOneStoreLicenseKey()).build();
            purchaseClient.startConnection(new PurchaseClientStateListener() {
                @Override
                public void onSetupFinished(IapResult iapResult) {
                    // A null setup result is logged and ends setup without a query.
                    if (iapResult == null) {
                        BlackLog.showLogW(TAG, "launchLoginFlowAsync onError -> Null");
                        return;
                    }

                    // Only RESULT_OK starts the query. Codes 10 and 11 log a warning that the ONE
                    // store client needs updating.
                    switch (iapResult.getResponseCode()) {
                        case PurchaseClient.ResponseCode.RESULT_OK:
                            BlackLog.showLogD(TAG, "Service connected");
                            queryUnconsumedPurchases(ctx);
                            break;
                        case 10:
                        case 11:
                            BlackLog.showLogW(TAG, "connect onError, 需要更新ONE store客户端");
                        default:
                            BlackLog.showLogE(TAG, "");
                            break;
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    BlackLog.showLogI(TAG, "Service disconnected");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BlackLog.showLogE(TAG, "exception when setup");
        }
    }

}
