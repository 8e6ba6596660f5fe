package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.UGCoinEntity;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.PurchaseDialog;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * UG coins: the coin centre and paying with coins. Every answer comes on the main thread.
 */
public class UGCoinControl {
    private static final String TAG = "UGCoinControl";

    /**
     * Refreshes the coin info, then shows the coin centre. Without a reply the centre shows the
     * last known balance; closing the loading view opens nothing.
     */
    public static void showUGCoinUseCenter(final Activity act) {
        RequestControl.getInstance().doPostAndLoadingView(act, new UGCoinEntity.CoinInfoRequest(act, null), coinInfoCallback(new Runnable() {
            @Override
            public void run() {
                PurchaseDialog.create(act).showAndStart().show();
            }
        }));
    }

    /**
     * Opens the buy page for the order. Its int is the order's price in coins, which the server
     * counts from the order (ugcoin.info with the order); the balance comes with it.
     */
    public static void startInAppBuy(final Activity act, final IabOrderInfo iabOrderInfo, final ISDK.Callback<String> callback) {
        RequestControl.getInstance().doPostAndLoadingView(act, new UGCoinEntity.CoinInfoRequest(act, iabOrderInfo), new CoinReply(callback) {
            @Override
            void onAccepted(UGCoinEntity.CoinInfoResponse response) {
                PurchaseDialog.create(act).showPurchase(iabOrderInfo, response.getPrice(), callback).show();
            }
        });
    }

    /**
     * Pays the order with coins and the second password. onSuccess gets the SDK order id; a
     * refusal comes to onError with the server's state (101: the balance is short).
     */
    public static void consumeBuyTask(Activity act, IabOrderInfo iabOrderInfo, String twoPwd, final ISDK.Callback<String> callback) {
        RequestControl.getInstance().doPostAndLoadingView(act, new UGCoinEntity.ConsumeRequest(act, iabOrderInfo, twoPwd), new CoinReply(callback) {
            @Override
            void onAccepted(UGCoinEntity.CoinInfoResponse response) {
                callback.onSuccess(response.getOrder());
            }
        });
    }

    /**
     * The UG coin page with the user's signed parameters; a link that fails checkLink gives "".
     */
    public static String makeUGCoinUrl(Activity act, String url) {
        return CheckUtil.checkLinkAndSpliceParameter(url, new UGCoinEntity.CoinInfoRequest(act, null).getWebUrlSuffix());
    }

    /**
     * Fills SdkUserInfo's balance and password-set flag from the server.
     */
    public static void refreshUGCoinInfo(Context ctx) {
        RequestControl.getInstance().doPost(new UGCoinEntity.CoinInfoRequest(ctx, null), coinInfoCallback(null));
    }

    private static ISDK.Callback<String> coinInfoCallback(final Runnable then) {
        return new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                saveCoinInfo(new UGCoinEntity.CoinInfoResponse(raw));
                if (then != null) {
                    then.run();
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                BlackLog.showLogI(TAG, "coin info onError ->", error);
                if (then != null) {
                    then.run();
                }
            }

            @Override
            public void onCancel() {
            }
        };
    }

    private static void saveCoinInfo(UGCoinEntity.CoinInfoResponse response) {
        if (response.isSuccess()) {
            SdkUserInfo.getInstance().setUGCoinBalance(response.getBalance());
            SdkUserInfo.getInstance().setUGCoinIsSetTwoPwd(response.isSetTwoPwd());
        } else {
            BlackLog.showLogI(TAG, "coin info refused -> " + response.getErrorMsg());
        }
    }

    /**
     * An accepted coin reply is saved to SdkUserInfo and goes to onAccepted; a refusal, an error
     * or a cancel goes to the caller's callback.
     */
    private abstract static class CoinReply implements ISDK.Callback<String> {
        private final ISDK.Callback<String> callback;

        CoinReply(ISDK.Callback<String> callback) {
            this.callback = callback;
        }

        abstract void onAccepted(UGCoinEntity.CoinInfoResponse response);

        @Override
        public void onSuccess(String raw) {
            UGCoinEntity.CoinInfoResponse response = new UGCoinEntity.CoinInfoResponse(raw);
            if (response.isSuccess()) {
                saveCoinInfo(response);
                onAccepted(response);
            } else {
                callback.onError(response.getError());
            }
        }

        @Override
        public void onError(ErrorInfo error) {
            callback.onError(error);
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }
    }
}
