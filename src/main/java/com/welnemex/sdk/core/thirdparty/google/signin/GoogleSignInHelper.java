/*
 * Wraps Google Sign-In to get an ID token for the game. When an unexpired account is already
 * signed in, signIn returns its cached token at once. Otherwise it stores the callback and
 * launches the Google chooser. The host activity must forward its onActivityResult here, and that
 * result ends in success with the ID token, onCancel, or an ErrorInfo carrying the status code.
 * The client options, including the ID-token client id from GameConfig, are rebuilt each time a
 * client is needed.
 */
package com.welnemex.sdk.core.thirdparty.google.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.black.tools.log.BlackLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class GoogleSignInHelper {

    private final static String TAG = "GPSignInHelper";

    private static GoogleSignInHelper instance;

    /**
     * Set only by a signIn call that launches the chooser and read when the result arrives; a
     * later call overwrites it, so only the most recent caller is answered.
     */
    private ISDK.Callback<String> callback;

    private GoogleSignInHelper() {

    }

    /**
     * Creates the shared helper lazily, checking again inside the class lock so concurrent first
     * calls build only one instance.
     */
    public static GoogleSignInHelper getInstance() {
        if (null == instance) {
            synchronized (GoogleSignInHelper.class) {
                if (null == instance) {
                    instance = new GoogleSignInHelper();
                }
            }
        }
        return instance;
    }

    public boolean isSignedIn(Context context) {
        final GoogleSignInAccount account = getLastSignedInAccount(context);
        // An account object with no underlying Account counts as signed out, as does an expired
        // one, which getLastSignedInAccount already turns into null.
        return account != null && account.getAccount() != null;
    }

    private GoogleSignInClient getSignInClient(Activity activity) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(GameConfig.getGoogleClientId())
                .requestProfile()
                .requestEmail()
                .requestId()
                .build();

        return GoogleSignIn.getClient(activity, gso);
    }

    public GoogleSignInAccount getLastSignedInAccount(Context context) {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(context);
        // Treating an expired cached account as absent makes signIn open the chooser again rather
        // than return a stale token.
        if (acc != null && acc.isExpired()) {
            acc = null;
        }
        return acc;
    }

    public void signOut(Activity activity) {
        GoogleSignInClient signInClient = getSignInClient(activity);
        if (null != signInClient) {
            // Both calls are issued without waiting on their tasks; revokeAccess also drops the
            // app's granted access, not just the local session.
            signInClient.signOut();
            signInClient.revokeAccess();
        }
    }

    public void signIn(Activity activity, ISDK.Callback<String> callback) {
        final GoogleSignInAccount account = getLastSignedInAccount(activity);
        if (null == account) {
            this.callback = callback;
            final GoogleSignInClient signInClient = getSignInClient(activity);
            final Intent signInIntent = signInClient.getSignInIntent();
            // 90011: request code of the Google sign-in activity
            activity.startActivityForResult(signInIntent, 90011);
        } else {
            callback.onSuccess(account.getIdToken());
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            final GoogleSignInAccount signed = completedTask.getResult(ApiException.class);
            if (callback != null) {
                // A null account still counts as success and yields an empty token string.
                callback.onSuccess(null == signed ? "" : signed.getIdToken());
            }
        } catch (ApiException e) {
            BlackLog.showLogW(TAG, "signInResult:failed code=" + e.getStatusCode() + " Message:" + e.getMessage());
            // SIGN_IN_CANCELLED: the player backed out of the chooser
            if (null != callback && e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback.onCancel();
            } else if (null != callback) {
                ErrorInfo errorInfo = new ErrorInfo(e.getStatusCode(), e.getMessage());
                callback.onError(errorInfo);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 90011) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }
}
