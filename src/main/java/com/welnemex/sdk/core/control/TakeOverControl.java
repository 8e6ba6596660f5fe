package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.data.entity.LoginEntity;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Account take-over: importing (switching to) another account, and the calls whose reply is the
 * account the player is then on.
 */
public class TakeOverControl {
    private static final String TAG = "TakeOverControl";
    private static String takeOverCode = "";
    private static String takeOverPwd = "";

    /**
     * The take-over code (uid) and password that an "account" import uses.
     */
    public static void setTakeOverCode(String uid, String pwd) {
        takeOverCode = uid;
        takeOverPwd = pwd;
    }

    /**
     * Switches to the account linked to the type: "account" by the take-over code set before, a
     * third party by its sign-in. The imported account becomes the SDK user; onSuccess gets its id.
     */
    public static void importTakeOver(Activity act, String thirdPartyType, ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "importTakeOver " + thirdPartyType);
        if ("account".equals(thirdPartyType)) {
            postUser(act, new TakeOverEntity.ImportRequest(act, thirdPartyType, takeOverCode, takeOverPwd), callback);
        } else {
            TakeOverClient.getInstance(act).connectOuter(thirdPartyType, true, callback);
        }
    }

    /**
     * Posts a request whose reply is an account; that account becomes the SDK user and onSuccess
     * gets its id, a refusal comes to onError with the server's message.
     */
    public static void postUser(Activity act, BaseEntity.Request request, final ISDK.Callback<String> callback) {
        RequestControl.getInstance().doPostAndLoadingView(act, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                LoginEntity.LoginResponse response = new LoginEntity.LoginResponse(raw);
                if (response.isSuccess()) {
                    LoginControl.saveUser(response);
                    callback.onSuccess(response.getUserId());
                } else {
                    callback.onError(response.getError());
                }
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        });
    }
}
