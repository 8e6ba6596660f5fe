/*
 * Drives Naver login and logout for the SDK. When GameConfig enables the web flow, each call goes
 * to WebLoginControl; otherwise it goes to the native Naver OAuthLogin library. Each native path
 * first checks, using the caller's stack frame, that the Naver and Gson classes are loadable, and
 * login callbacks get ERR_NV_MISS_FRAME when they are not. init configures OAuthLogin with the
 * client id and secret from GameConfig. quickLogin refreshes the stored token on a background
 * thread, startLogin opens Naver's login activity and reports through NaverLoginHandler, and
 * logOut deletes the token on a background thread.
 */
package com.welnemex.sdk.core.thirdparty.naver;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;
import com.google.gson.Gson;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.welnemex.sdk.core.config.DevLogFlags;
import com.welnemex.sdk.core.base.BaseThirdPartyApi;
import com.welnemex.sdk.core.control.WebLoginControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class NaverApi extends BaseThirdPartyApi {

    public static final String TAG = "NaverApi";

    private static NaverApi instance;

    private NaverApi() {

    }

    public static NaverApi getInstance() {
        if (null == instance) {
            synchronized (NaverApi.class) {
                if (null == instance) {
                    instance = new NaverApi();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        super.init();

        // Index 2 of the stack trace is the method that called init (0 is getStackTrace, 1 is
        // init), and isClassRun checks that frame.
        final StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }

        BlackLog.showLogD(TAG, "OAuthLogin.getVersion() = " + OAuthLogin.getVersion());
        OAuthLogin.getInstance().init(context, GameConfig.getNaverClientId(), GameConfig.getNaverClientSecret(), "Naver Account");
        OAuthLogin.getInstance().showDevelopersLog(DevLogFlags.debug);
    }

    @Override
    public boolean isClassRun(StackTraceElement element, Class... classes) {
        try {
            // Ignores the classes argument and always checks OAuthLogin and Gson. Touching those
            // class literals throws NoClassDefFoundError when a library is absent, which is caught
            // here so callers get false instead of a crash.
            return super.isClassRun(element, OAuthLogin.class, Gson.class);
        } catch (NoClassDefFoundError | Exception error) {
            BlackLog.showLogW(TAG, error.toString());
            return false;
        }
    }

    public void logOut(final Activity act) {
        // The web flow takes precedence and skips the library check entirely.
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.logOut(act, "naver");
            return;
        }

        final StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }

        BlackLog.showLogD(TAG, "logOut() ");

        final String accessToken = OAuthLogin.getInstance().getAccessToken(act);
        // With no stored access token there is nothing to delete, so no worker thread is started.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }

        // logOut returns at once; the deletion runs on a new thread and its outcome is only
        // logged, never reported to a caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final OAuthLogin oauthLogin = OAuthLogin.getInstance();
                oauthLogin.logout(act);
                final boolean deleteResult = oauthLogin.logoutAndDeleteToken(act);
                if (deleteResult) {
                    BlackLog.showLogD(TAG, "logOut logoutAndDeleteToken -> success");
                } else {
                    BlackLog.showLogE(TAG, "logOut logoutAndDeleteToken -> errorCode:" + oauthLogin.getLastErrorCode(act) + " errorDesc:" + oauthLogin.getLastErrorDesc(act));
                }
            }
        }).start();
    }

    public void quickLogin(final Activity act, final ISDK.Callback<String> callback) {
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.quickLogin(act, "naver", callback);
            return;
        }

        final StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            if (callback != null) {
                callback.onError(SdkError.ERR_NV_MISS_FRAME);
            }
            return;
        }

        BlackLog.showLogD(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());

        // A null activity or callback ends the call with only a log entry, so even a non-null
        // callback gets no notification in that case.
        if (act == null || callback == null) {
            BlackLog.showLogE(TAG, "quickLogin() called with null arguments");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback fires on this worker thread, not the caller's, and an empty
                // refreshed token is reported as ERR_NV_LOGIN_AUTHORIZED.
                final String accessToken = OAuthLogin.getInstance().refreshAccessToken(act);
                if (TextUtils.isEmpty(accessToken)) {
                    callback.onError(SdkError.ERR_NV_LOGIN_AUTHORIZED);
                } else {
                    callback.onSuccess(accessToken);
                }
            }
        }).start();
    }

    public void startLogin(final Activity activity, final ISDK.Callback<String> callback) {
        if (GameConfig.getLoginNaverWebControl()) {
            WebLoginControl.startLogin(activity, "naver", NaverApi.TAG, callback);
            return;
        }

        final StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            if (callback != null) {
                callback.onError(SdkError.ERR_NV_MISS_FRAME);
            }
            return;
        }

        BlackLog.showLogD(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());

        if (activity == null || callback == null) {
            BlackLog.showLogE(TAG, "startLogin() called with null arguments");
            return;
        }

        // The outcome arrives later through NaverLoginHandler.run, not as a return value.
        OAuthLogin.getInstance().startOauthLoginActivity(activity, new NaverLoginHandler(activity, callback));
    }

    /**
     * Turns the outcome of Naver's login activity into callback calls. It is static, so it holds
     * only the context and callback passed in, not the NaverApi instance.
     */
    private static class NaverLoginHandler extends OAuthLoginHandler {
        private final Context context;
        private final ISDK.Callback<String> callback;

        NaverLoginHandler(Context context, ISDK.Callback<String> callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run(boolean success) {
            BlackLog.showLogI(TAG, "LoginHandler run -> success = " + success);

            if (callback == null) {
                return;
            }

            if (success) {
                final String accessToken = OAuthLogin.getInstance().getAccessToken(context);
                final String refreshToken = OAuthLogin.getInstance().getRefreshToken(context);
                // Tokens appear in the log only as present ("***") or empty, never as their
                // values.
                BlackLog.showLogI(TAG, "LoginHandler -> accessToken=" + (TextUtils.isEmpty(accessToken) ? "" : "***")
                        + ", refreshToken=" + (TextUtils.isEmpty(refreshToken) ? "" : "***")
                        + ", expiresAt=" + OAuthLogin.getInstance().getExpiresAt(context)
                        + ", tokenType=" + OAuthLogin.getInstance().getTokenType(context)
                        + ", state=" + OAuthLogin.getInstance().getState(context).toString());
                if (TextUtils.isEmpty(accessToken)) {
                    callback.onError(SdkError.ERR_NV_LOGIN_AUTHORIZED);
                } else {
                    callback.onSuccess(accessToken);
                }
            } else {
                final String errorCode = OAuthLogin.getInstance().getLastErrorCode(context).getCode();
                final String errorCodeDesc = OAuthLogin.getInstance().getLastErrorCode(context).getDesc();
                final String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(context);
                BlackLog.showLogE(TAG, "LoginHandler -> errorCode=" + errorCode + ", errorCodeDesc=" + errorCodeDesc + ", errorDesc=" + errorDesc);
                if ("activity_is_single_task".equals(errorCode)) {
                    // this error code is not reported to the callback
                    return;
                }

                // user_cancel maps to onCancel. Any other code becomes an ErrorInfo with code
                // -5600 and a message such as "ErrorCode:xyz -> desc" built from the Naver code
                // and description.
                if ("user_cancel".equals(errorCode)) {
                    callback.onCancel();
                } else {
                    callback.onError(new ErrorInfo(-5600, "ErrorCode:" + errorCode + " -> " + errorDesc));
                }
            }
        }
    }

}
