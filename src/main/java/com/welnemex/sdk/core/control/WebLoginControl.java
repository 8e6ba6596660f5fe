package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.welnemex.sdk.frame.ISDK;

/**
 * Login through a platform's web page. Plain bodies, filled by a later change.
 */
public class WebLoginControl {

    public static void logOut(Activity act, String platform) {
    }

    public static void quickLogin(Activity act, String platform, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    public static void startLogin(Activity act, String platform, String tag, ISDK.Callback<String> callback) {
        callback.onCancel();
    }
}
