package com.welnemex.sdk.core.component.client;

import android.app.Activity;

import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.core.thirdparty.google.signin.GoogleSignInHelper;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Account take-over and third-party links of the logged-in user.
 */
public class TakeOverClient {
    private static TakeOverClient instance;
    private Activity activity;

    public static synchronized TakeOverClient getInstance(Activity activity) {
        if (instance == null) {
            instance = new TakeOverClient();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * After the third party's sign-in (Google is the one this SDK signs in with), links it to the
     * logged-in account, or when importing switches to the account it is linked to; onSuccess gets
     * the user id.
     */
    public void connectOuter(final String thirdPartyType, final boolean importing, final ISDK.Callback<String> callback) {
        if (!"google".equals(thirdPartyType)) {
            callback.onError(SdkError.ERR_TAKEOVER_TYPE_UNSUPPORTED);
            return;
        }
        GoogleSignInHelper.getInstance().signIn(activity, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String credential) {
                LoginControl.postUser(activity, importing
                        ? new TakeOverEntity.ImportRequest(activity, thirdPartyType, credential, "")
                        : new TakeOverEntity.ConnectRequest(activity, thirdPartyType, credential), null, callback);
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

    /**
     * Unlinks the third party: it no longer logs in to this account.
     */
    public void disConnectOuter(String thirdPartyType, ISDK.Callback<String> callback) {
        LoginControl.postUser(activity, new TakeOverEntity.DisconnectRequest(activity, thirdPartyType), null, callback);
    }

    public enum TakeOverConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }
}
