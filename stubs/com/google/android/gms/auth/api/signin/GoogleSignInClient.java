// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Intent with action SIGN_IN_ACTION; the result Intent that comes back is read by GoogleSignIn. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(SIGN_IN_ACTION);
        if (options != null && options.getServerClientId() != null) {
            intent.putExtra("serverClientId", options.getServerClientId());
        }
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.forget();
        return Tasks.forResult(null);
    }

    /**
     * Only the local account is forgotten, as in signOut, while the real call also revokes the
     * app's granted access.
     */
    public Task<Void> revokeAccess() {
        GoogleSignIn.forget();
        return Tasks.forResult(null);
    }
}
