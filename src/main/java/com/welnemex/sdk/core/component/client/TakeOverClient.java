package com.welnemex.sdk.core.component.client;

import android.app.Activity;

import com.welnemex.sdk.frame.ISDK;

/**
 * Account take-over and third-party links. Plain bodies, filled by a later change.
 */
public class TakeOverClient {
    private static TakeOverClient instance;
    private Activity activity;

    public static synchronized TakeOverClient getInstance(Activity activity) {
        if (instance == null) {
            instance = new TakeOverClient();
        }
        instance.activity = activity;
        return instance;
    }

    public void disConnectOuter(String thirdPartyType, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public enum TakeOverConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }
}
