// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): the FCM token
// is the one a test hands in through setStandInToken; without one getToken() fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static volatile String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        String current = token;
        if (current == null) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(current);
    }

    /** For tests: the registration token handed out from now on (null: none). */
    public static void setStandInToken(String newToken) {
        token = newToken;
    }

    /** The token handed in, or null. */
    public static String standInToken() {
        return token;
    }
}
