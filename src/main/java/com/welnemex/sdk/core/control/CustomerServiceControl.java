package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.welnemex.sdk.core.ui.dialog.WebDialog;

/**
 * The customer-service page. Its plain body is filled by a later change.
 */
public class CustomerServiceControl {

    public static String getGetUrl(Activity act) {
        return "";
    }

    public static void openPage(Activity act) {
        String url = getGetUrl(act);
        if (!url.isEmpty()) {
            WebDialog.create(act).loadUrl(url, null).show();
        }
    }
}
