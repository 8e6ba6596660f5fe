// Stand-in for com.nhn.android.naverlogin.OAuthLogin (Naver login SDK 4.x): starts no UI; a login
// stays pending until a test calls standInComplete(accessToken, refreshToken).
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {
    /** Lifetime given to a stored access token, in seconds. */
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final OAuthLogin instance = new OAuthLogin();

    private boolean initialised;
    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;
    private OAuthLoginHandler pending;

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return instance;
    }

    public static String getVersion() {
        return "4.x-standin";
    }

    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.initialised = true;
    }

    public void showDevelopersLog(boolean show) {
    }

    /**
     * Keeps the handler pending (no activity is started). Without init / client id / client secret
     * the handler gets run(false) at once with the matching error code.
     */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        OAuthErrorCode error = null;
        synchronized (this) {
            if (!initialised || TextUtils.isEmpty(clientId)) {
                error = OAuthErrorCode.CLIENT_ERROR_NO_CLIENTID;
            } else if (TextUtils.isEmpty(clientSecret)) {
                error = OAuthErrorCode.CLIENT_ERROR_NO_CLIENTSECRET;
            }
            if (error != null) {
                lastError = error;
            } else {
                pending = handler;
            }
        }
        if (error != null && handler != null) {
            post(handler, false);
        }
    }

    /**
     * For tests: finishes the pending login as the Naver activity would. A non-empty access token
     * is stored (state OK) and the handler gets run(true); null/empty means the user cancelled
     * (last error USER_CANCEL) and the handler gets run(false).
     */
    public void standInComplete(String accessTokenOrNull, String refreshToken) {
        OAuthLoginHandler handler;
        boolean success = !TextUtils.isEmpty(accessTokenOrNull);
        synchronized (this) {
            if (success) {
                this.accessToken = accessTokenOrNull;
                this.refreshToken = refreshToken;
                this.expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
                lastError = OAuthErrorCode.NONE;
            } else {
                lastError = OAuthErrorCode.USER_CANCEL;
            }
            handler = pending;
            pending = null;
        }
        if (handler != null) {
            post(handler, success);
        }
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized String getRefreshToken(Context context) {
        return refreshToken;
    }

    /** Expiry of the access token in epoch seconds; 0 without a token. */
    public synchronized long getExpiresAt(Context context) {
        return accessToken == null ? 0 : expiresAt;
    }

    public synchronized String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public synchronized OAuthLoginState getState(Context context) {
        if (!initialised) {
            return OAuthLoginState.NEED_INIT;
        }
        if (accessToken != null) {
            return OAuthLoginState.OK;
        }
        return refreshToken != null ? OAuthLoginState.NEED_REFRESH_TOKEN : OAuthLoginState.NEED_LOGIN;
    }

    /** Blocking: the stored access token (null and INVALID_REQUEST when none is stored). */
    public synchronized String refreshAccessToken(Context context) {
        if (accessToken == null) {
            lastError = OAuthErrorCode.INVALID_REQUEST;
            return null;
        }
        expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
        lastError = OAuthErrorCode.NONE;
        return accessToken;
    }

    /** Forgets the stored tokens. */
    public synchronized void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
    }

    /** Blocking: true when a token was stored (it is then forgotten); false and INVALID_REQUEST otherwise. */
    public synchronized boolean logoutAndDeleteToken(Context context) {
        if (accessToken == null && refreshToken == null) {
            lastError = OAuthErrorCode.INVALID_REQUEST;
            return false;
        }
        logout(context);
        lastError = OAuthErrorCode.NONE;
        return true;
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastError.getDesc();
    }

    private static void post(final OAuthLoginHandler handler, final boolean success) {
        new Handler(Looper.getMainLooper()).post(() -> handler.run(success));
    }
}
