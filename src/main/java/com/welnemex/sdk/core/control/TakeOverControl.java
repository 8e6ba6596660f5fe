package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.welnemex.sdk.frame.ISDK;

/**
 * Account take-over. Plain bodies, filled by a later change.
 */
public class TakeOverControl {

    public static void importTakeOver(Activity act, String thirdPartyType, ISDK.Callback<String> callback) {
        callback.onCancel();
    }
}
