// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes (play-services-auth):
// the status code of a sign-in that the player backed out of.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
