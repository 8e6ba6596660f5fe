package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.LoginEntity;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Login through a platform's web page (the SDK server's web login in a WebDialog): the callback
 * gets the platform's access token, which is kept per platform for quickLogin.
 */
public class WebLoginControl {
    private static final String KEY_WEB_TOKEN = "Web_Login_Token_";

    /**
     * Forgets the platform's token, so its next login opens the page again.
     */
    public static void logOut(Activity act, String platform) {
        SharedPreferencesControl.putString(act, KEY_WEB_TOKEN + platform, "");
    }

    /**
     * The token of the platform's last web login; without one, the page.
     */
    public static void quickLogin(Activity act, String platform, ISDK.Callback<String> callback) {
        String token = SharedPreferencesControl.getString(act, KEY_WEB_TOKEN + platform, "");
        if (TextUtils.isEmpty(token)) {
            startLogin(act, platform, "WebLoginControl", callback);
        } else {
            callback.onSuccess(token);
        }
    }

    /**
     * Opens the platform's web login page; closing it cancels.
     */
    public static void startLogin(final Activity act, final String platform, String tag, final ISDK.Callback<String> callback) {
        BlackLog.showLogD(tag, "web login -> " + platform);
        String url = new LoginEntity.WebLoginRequest(act, platform).getPageUrl();
        WebDialog.create(act).loadUrl(url, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String token) {
                SharedPreferencesControl.putString(act, KEY_WEB_TOKEN + platform, token);
                callback.onSuccess(token);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        }).show();
    }
}
