package com.welnemex.sdk.core.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Facebook sharing and app events.
 */
public class FacebookApi {
    private static final String SHARE_PAGE = "https://www.facebook.com/sharer/sharer.php";
    private static FacebookApi instance;

    public static synchronized FacebookApi getInstance() {
        if (instance == null) {
            instance = new FacebookApi();
        }
        return instance;
    }

    /**
     * Opens Facebook's share page (in the Facebook app or the browser) with the link and the quote;
     * onSuccess gets the share page's address once it opened. shareType 0 is a link, the one type
     * the game shares.
     */
    public void shareLink(Activity act, int shareType, String url, String quote, ISDK.Callback<String> callback) {
        String page = Uri.parse(SHARE_PAGE).buildUpon().appendQueryParameter("u", url == null ? "" : url)
                .appendQueryParameter("quote", quote == null ? "" : quote).build().toString();
        if (CheckUtil.checkLink(url) && OpenUrlControl.openLinks(act, page)) {
            callback.onSuccess(page);
        } else {
            callback.onError(SdkError.ERR_SHARE_LINK);
        }
    }

    /**
     * Logs a purchase paid through the SDK to Facebook App Events.
     */
    public void eventsLogger_PAY_IN_SDK(Context ctx, double amount, Currency currency, Bundle params) {
        AppEventsLogger.newLogger(ctx).logPurchase(BigDecimal.valueOf(amount), currency, params);
    }
}
