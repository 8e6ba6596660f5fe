// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth): the account
// is built from the result Intent's extras "idToken" and "email" and remembered process-wide
// until signOut / revokeAccess.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        if (idToken == null) {
            // A result without an id token always fails with SIGN_IN_CANCELLED, while the real
            // call fails with the status that the sign-in returned.
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(idToken, data.getStringExtra("email"));
        lastAccount = account;
        return Tasks.forResult(account);
    }

    static void forget() {
        lastAccount = null;
    }
}
