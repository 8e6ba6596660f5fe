package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.core.data.entity.LoginEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.core.thirdparty.google.signin.GoogleSignInHelper;
import com.welnemex.sdk.core.thirdparty.naver.NaverApi;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's login. getLoginType keeps which ways of logging in the server opens; login shows them
 * in the LoginDialog, and each way's credential goes to the server's login of its platform.
 */
public class LoginControl {
    private static final String TAG = "LoginControl";
    public static final String GUEST = "guest";
    public static final String GOOGLE = "google";
    public static final String NAVER = "naver";
    /**
     * Prefix of the web ways: "web_" and the platform.
     */
    public static final String WEB = "web_";
    /**
     * The platforms whose web login the server may open and that have a user type.
     */
    private static final String[] WEB_PLATFORMS = {"facebook", "google", "twitter", "naver", "amazon"};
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
     * The ways the login offers, in order: guest, Google and Naver when the server opens them (all
     * three when its reply has no login_type_data), then the web way of each platform whose web
     * login it opens and that has no native way here.
     */
    public static List<String> getOpenWays(ConfigInfoEntity.LoginTypeResponse types) {
        List<String> ways = new ArrayList<>();
        boolean unknown = !types.existLoginTypeJson();
        if (unknown || types.isOpenGuest()) {
            ways.add(GUEST);
        }
        if (unknown || types.isOpenGoogle()) {
            ways.add(GOOGLE);
        }
        if (unknown || types.isOpenNaver()) {
            ways.add(NAVER);
        }
        boolean[] web = {types.isOpenFacebookWeb(), types.isOpenGoogleWeb(), types.isOpenTwitterWeb(),
                types.isOpenNaverWeb(), types.isOpenAmazonWeb()};
        for (int i = 0; i < WEB_PLATFORMS.length; i++) {
            if (web[i] && !ways.contains(WEB_PLATFORMS[i])) {
                ways.add(WEB + WEB_PLATFORMS[i]);
            }
        }
        return ways;
    }

    /**
     * Opens the login after the update check (onCancel there: up to date). The callback gets the
     * SDK user id; closing the login cancels.
     */
    public static void login(final Activity act, final ISDK.Callback<String> callback) {
        ForceUpdateControl.popUpAppUpdateDialog(act, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // Not answered: the update button opens the store, "Later" answers onCancel.
            }

            @Override
            public void onCancel() {
                LoginDialog.create(act).showLogin(getOpenWays(loginTypes), callback).show();
                FloatBallControl.beforeLogin(act);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * Logs in one way: a new login when account is null, else the saved account's quick login.
     * Its credential goes to the server; the callback gets the SDK user id.
     */
    public static void loginWith(final Activity act, final String way, String account, final ISDK.Callback<String> callback) {
        final String platform = way.startsWith(WEB) ? way.substring(WEB.length()) : way;
        // Naver's quick login answers on a worker thread.
        ISDK.Callback<String> credentialCallback = new ISDK.Callback<String>() {
            @Override
            public void onSuccess(final String credential) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postLogin(act, way, platform, credential, callback);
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

            @Override
            public void onError(final ErrorInfo errorInfo) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorInfo);
                    }
                });
            }
        };
        if (GUEST.equals(way)) {
            // A saved guest account is named by its open id.
            credentialCallback.onSuccess(account == null ? GuestUidControl.getAppOpenId(act) : account);
        } else if (GOOGLE.equals(way)) {
            GoogleSignInHelper.getInstance().signIn(act, credentialCallback);
        } else if (NAVER.equals(way)) {
            NaverApi.getInstance().init(act);
            if (account == null) {
                NaverApi.getInstance().startLogin(act, credentialCallback);
            } else {
                NaverApi.getInstance().quickLogin(act, credentialCallback);
            }
        } else if (account == null) {
            WebLoginControl.startLogin(act, platform, TAG, credentialCallback);
        } else {
            WebLoginControl.quickLogin(act, platform, credentialCallback);
        }
    }

    /**
     * The server's reply fills SdkUserInfo and saves the account; a refusal is onError with the
     * server's message.
     */
    private static void postLogin(Activity act, String way, String platform, String credential,
                                  ISDK.Callback<String> callback) {
        postUser(act, new LoginEntity.LoginRequest(act, platform, credential), way, callback);
    }

    /**
     * Posts a login, or with a null way a take-over request (TakeOverEntity): the reply's account
     * becomes the SDK user, replacing another one whole; a login also saves it as an account of its
     * way. The callback gets the user id; a refusal is onError with the server's message.
     */
    public static void postUser(final Activity act, BaseEntity.Request request, final String way,
                                final ISDK.Callback<String> callback) {
        RequestControl.getInstance().doPostAndLoadingView(act, request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                LoginEntity.LoginResponse response = new LoginEntity.LoginResponse(raw);
                if (!response.isSuccess()) {
                    callback.onError(response.getError());
                    return;
                }
                SdkUserInfo user = SdkUserInfo.getInstance();
                if (!response.getUserId().equals(user.getUserId())) {
                    user.clearUserInfo();
                }
                user.setUserId(response.getUserId());
                user.setUserToken(response.getToken());
                user.setUserType(response.getUserType());
                user.setBindPhone(response.getBindPhone());
                user.setBindMail(response.getBindMail());
                user.setBindUid(response.getBindUid());
                if (way != null) {
                    AccountInfoControl.saveAccountData(act, response.getUserName(), way);
                    FloatBallControl.afterLogin();
                    FirebaseApi.getInstance().setCrashlyticsUserIdentifier(response.getUserId());
                }
                callback.onSuccess(response.getUserId());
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
