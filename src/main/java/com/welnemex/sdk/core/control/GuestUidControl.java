package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

/**
 * The device's guest account. Plain bodies, filled by a later change.
 */
public class GuestUidControl {

    public static void updateAppGuestState(Context ctx) {
    }

    public static boolean clearAppOpenId(Activity act, boolean clearAccount) {
        return false;
    }
}
