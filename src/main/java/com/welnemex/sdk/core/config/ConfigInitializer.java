package com.welnemex.sdk.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.frame.info.AppPackageInfo;

/**
 * Store and channel settings that the SDK reads at start-up, from the manifest's meta-data.
 */
public class ConfigInitializer {
    /**
     * The store that prices and payments go through: "google", "onestore", "amazon", "fbcloud" or
     * "web".
     */
    public static String marketChannel = "google";
    public static String channel = "google";
    public static String DEFAULT_PAY_TYPE = "google";
    public static String exitJumpLink = "";

    /**
     * Reads the settings that UnlockGame.onCreate loaded into AppPackageInfo.
     */
    public static void init(Context context) {
        String market = AppPackageInfo.getMetaValue("welnemex_market_channel");
        if (!TextUtils.isEmpty(market)) {
            marketChannel = market;
        }
        String ch = AppPackageInfo.getMetaValue("welnemex_channel");
        channel = TextUtils.isEmpty(ch) ? marketChannel : ch;
        String payType = AppPackageInfo.getMetaValue("welnemex_default_pay_type");
        DEFAULT_PAY_TYPE = TextUtils.isEmpty(payType) ? marketChannel : payType;
    }
}
