// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook Android SDK, facebook-core): each
// event it would send to Facebook is written to the log instead.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i("AppEventsLogger", "fb_mobile_purchase " + packageName + " " + purchaseAmount.toPlainString() + " "
                + currency.getCurrencyCode() + " " + parameters);
    }
}
