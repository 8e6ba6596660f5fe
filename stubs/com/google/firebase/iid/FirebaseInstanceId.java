// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): a random per-process id;
// the token is the one a test handed to FirebaseMessaging.setStandInToken.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String id;

    private FirebaseInstanceId() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    /** Null when no token has been handed in. */
    @Deprecated
    public String getToken() {
        return FirebaseMessaging.standInToken();
    }
}
