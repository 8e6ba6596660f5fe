package com.welnemex.sdk.core.thirdparty.google.billing;

import com.android.billingclient.api.BillingClient;
import com.black.tools.log.BlackLog;

/**
 * Turns a Play billing response code into a call of the handler method named after it; the codes
 * without a method of their own end in setDefaultResponse.
 */
public abstract class BillingResponseHandler {

    public static void runBillingResponseCode(String tag, String action, int responseCode, BillingResponseHandler handler) {
        BlackLog.showLogD(tag, action + " -> responseCode: " + responseCode);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                handler.callOK(action);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                handler.callUSER_CANCELED(action);
                break;
            default:
                handler.setDefaultResponse(action);
                break;
        }
    }

    protected abstract void callOK(String action);

    protected void callUSER_CANCELED(String action) {
        setDefaultResponse(action);
    }

    protected abstract void setDefaultResponse(String action);
}
