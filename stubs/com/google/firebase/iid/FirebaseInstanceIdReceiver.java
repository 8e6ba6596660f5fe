// Stand-in for com.google.firebase.iid.FirebaseInstanceIdReceiver (firebase-iid): presence only.
package com.google.firebase.iid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class FirebaseInstanceIdReceiver extends BroadcastReceiver {
    /**
     * Ignores every broadcast, whereas the receiver in firebase-iid passes incoming messaging
     * intents on.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
