package com.welnemex.sdk.core.thirdparty;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.LogReportControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store purchase's outcome, handed to the game's callback on the main thread: a paid order as
 * {pay_type, cp_trade_sn, ext_data, third_goods_id, goods_id}; an error, also reported to the SDK
 * server. A subclass can listen to RechargeControl.sendOrderToServerFlow: onFail reports as
 * onError, and the store consumes its purchase in the subclass's purchaseConsume.
 */
public class StorePayCallback implements ISDK.Callback<IabOrderInfo> {
    private static final String TAG = "StorePayCallback";
    private final Activity act;
    private final String payType;
    private final ISDK.Callback<String> callback;

    public StorePayCallback(Activity act, String payType, ISDK.Callback<String> callback) {
        this.act = act;
        this.payType = payType;
        this.callback = callback;
    }

    @Override
    public void onSuccess(IabOrderInfo orderInfo) {
        final String result;
        try {
            result = new JSONObject().put("pay_type", payType).put("cp_trade_sn", orderInfo.getCpTradeSn())
                    .put("ext_data", orderInfo.getExtData()).put("third_goods_id", orderInfo.getProductId())
                    .put("goods_id", orderInfo.getGoodsId()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void onError(final ErrorInfo error) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BlackLog.showLogE(TAG, payType + " pay error -> " + error);
                LogReportControl.reportPayError(act, error);
                callback.onError(error);
            }
        });
    }

    @Override
    public void onCancel() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCancel();
            }
        });
    }

    public void onFail(ErrorInfo error) {
        onError(error);
    }
}
