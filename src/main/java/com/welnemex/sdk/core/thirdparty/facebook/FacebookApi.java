package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welnemex.sdk.frame.ISDK;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook sharing and app events. Plain bodies, filled by a later change.
 */
public class FacebookApi {
    private static FacebookApi instance;

    public static synchronized FacebookApi getInstance() {
        if (instance == null) {
            instance = new FacebookApi();
        }
        return instance;
    }

    public void shareLink(Activity act, int shareType, String url, String quote, ISDK.Callback<String> callback) {
        callback.onCancel();
    }

    /**
     * Logs a purchase paid through the SDK to Facebook App Events.
     */
    public void eventsLogger_PAY_IN_SDK(Context ctx, double amount, Currency currency, Bundle params) {
        AppEventsLogger.newLogger(ctx).logPurchase(BigDecimal.valueOf(amount), currency, params);
    }
}
