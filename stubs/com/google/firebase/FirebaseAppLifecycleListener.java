// Stand-in for com.google.firebase.FirebaseAppLifecycleListener (firebase-common).
package com.google.firebase;

public interface FirebaseAppLifecycleListener {
    void onDeleted(String firebaseAppName, FirebaseOptions options);
}
