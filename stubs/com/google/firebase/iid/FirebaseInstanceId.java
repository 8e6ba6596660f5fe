// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): a random per-process id;
// no token is handed out.
package com.google.firebase.iid;

import android.util.Base64;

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

    /** Null: no token is handed out. */
    @Deprecated
    public String getToken() {
        return null;
    }
}
