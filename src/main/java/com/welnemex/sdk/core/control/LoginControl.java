package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The SDK's login. getLoginType keeps which ways of logging in the server opens.
 */
public class LoginControl {
    private static ConfigInfoEntity.LoginTypeResponse loginTypes = new ConfigInfoEntity.LoginTypeResponse(null);

    public static void getLoginType(Context ctx) {
        RequestControl.getInstance().doPost(new ConfigInfoEntity.LoginTypeRequest(ctx), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                ConfigInfoEntity.LoginTypeResponse response = new ConfigInfoEntity.LoginTypeResponse(raw);
                if (response.isSuccess()) {
                    loginTypes = response;
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }

    public static ConfigInfoEntity.LoginTypeResponse getLoginTypes() {
        return loginTypes;
    }

    /**
     * Opens the login. Plain body, filled by a later change.
     */
    public static void login(Activity act, ISDK.Callback<String> callback) {
        callback.onCancel();
    }
}
