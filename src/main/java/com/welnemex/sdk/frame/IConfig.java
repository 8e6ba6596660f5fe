/*
 * Reads the SDK server hosts, app id and app key from the application's meta-data through
 * AppPackageInfo. Until AppPackageInfo.init has run, every value is "".
 */
package com.welnemex.sdk.frame;

import com.welnemex.sdk.frame.info.AppPackageInfo;

/**
 * Addresses and credentials of the SDK server, from the manifest's meta-data.
 */
public class IConfig {

    public static String getSdkHost() {
        return AppPackageInfo.getMetaValue("welnemex_sdk_host");
    }

    public static String getGamHost() {
        return AppPackageInfo.getMetaValue("welnemex_gam_host");
    }

    public static String getAppId() {
        return AppPackageInfo.getMetaValue("welnemex_app_id");
    }

    public static String getAppKey() {
        return AppPackageInfo.getMetaValue("welnemex_app_key");
    }
}
