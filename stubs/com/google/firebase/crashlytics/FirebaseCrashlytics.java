// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics): keeps the user id.
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private static volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    /** For tests: the last user id set (null if none). */
    public static String standInUserId() {
        return userId;
    }
}
