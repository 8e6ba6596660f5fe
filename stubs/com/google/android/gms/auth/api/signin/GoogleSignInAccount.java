// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth):
// holds what the sign-in result Intent carried.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.text.TextUtils;

public class GoogleSignInAccount {
    private final String idToken;
    private final String email;

    GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    /** A "com.google" Account named by the email; null when there is no email. */
    public Account getAccount() {
        return TextUtils.isEmpty(email) ? null : new Account(email, "com.google");
    }

    public boolean isExpired() {
        return false;
    }

    public String getIdToken() {
        return idToken;
    }
}
