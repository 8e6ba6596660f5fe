package com.welnemex.sdk.core.control;

import android.app.Activity;

/**
 * Saved login accounts. Plain bodies, filled by a later change.
 */
public class AccountInfoControl {

    public static boolean removeAccountData(Activity act, String username) {
        return false;
    }
}
