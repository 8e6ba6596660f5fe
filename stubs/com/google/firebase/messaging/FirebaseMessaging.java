// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging): nothing hands
// out an FCM token, so getToken() fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
