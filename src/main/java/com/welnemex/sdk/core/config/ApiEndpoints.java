/*
 * Builds each endpoint URL from the host returned by IConfig.getSdkHost(), with the server method
 * named in the method query parameter. The host is read on every call, so a host set after
 * start-up is picked up by the next URL built.
 */
package com.welnemex.sdk.core.config;

import com.welnemex.sdk.frame.IConfig;

/**
 * URLs of the SDK server's endpoints: the SDK host with the method named in the query.
 */
public class ApiEndpoints {

    /**
     * For example, "pay.submitOrder" gives the host followed by "?method=pay.submitOrder"; the
     * name is appended as it is, with no URL encoding.
     */
    private static String method(String name) {
        return IConfig.getSdkHost() + "?method=" + name;
    }

    public static String getInitUrl() {
        return method("game.init");
    }

    public static String getVersionInfoUrl() {
        return method("game.versionInfo");
    }

    public static String getLoginTypeUrl() {
        return method("config.loginType");
    }

    public static String getAdjustEventTokenUrl() {
        return method("config.eventToken");
    }

    public static String getTranslateApiInfoUrl() {
        return method("config.translateApi");
    }

    public static String getExitResourcesUrl() {
        return method("config.exitResources");
    }

    public static String getBulletinCrashConfigUrl() {
        return method("config.bulletinCrash");
    }

    public static String getFeedbackUrl() {
        return method("user.feedback");
    }

    public static String getRecordScreenStateUrl() {
        return method("log.recordScreen");
    }

    public static String getPayWebUrl() {
        return method("pay.webPage");
    }

    public static String getThirdPayUrl() {
        return method("pay.thirdUrl");
    }

    /**
     * ExampleRun checks order submission by counting server calls under this same method name.
     */
    public static String getSubmitOrderUrl() {
        return method("pay.submitOrder");
    }

    public static String getSubmitSubOrderUrl() {
        return method("pay.submitSubOrder");
    }

    public static String getPayResultUrl() {
        return method("pay.payResult");
    }

    public static String getSubPayResultUrl() {
        return method("pay.subPayResult");
    }

    public static String getPayResultLogUrl() {
        return method("pay.payResultLog");
    }

    public static String getSubPayResultLogUrl() {
        return method("pay.subPayResultLog");
    }

    public static String getQueryOrderUrl() {
        return method("pay.queryOrder");
    }

    public static String getQuerySubOrderUrl() {
        return method("pay.querySubOrder");
    }

    public static String getGoogleOrderDuplicateLogUrl() {
        return method("pay.orderDuplicateLog");
    }

    public static String getQueryOrderAmountUrl() {
        return method("pay.queryOrderAmount");
    }

    public static String getUGCoinTermsOfServiceUrl() {
        return method("ugcoin.terms");
    }

    public static String getInitLogUrl() {
        return method("log.init");
    }

    /**
     * ExampleRun's role-report checks count server calls named log.role, the name built here.
     */
    public static String getRoleLogUrl() {
        return method("log.role");
    }

    /**
     * Together with log.cdnError, this is the name ExampleRun waits for after logout and the CDN
     * error report.
     */
    public static String getRoleQuitLogUrl() {
        return method("log.roleQuit");
    }

    public static String getCdnErrorLogUrl() {
        return method("log.cdnError");
    }

    public static String getPayErrorLogUrl() {
        return method("log.payError");
    }

    public static String getFirebasePushLogUrl() {
        return method("log.firebasePush");
    }

    public static String getRoleVipUrl() {
        return method("role.vip");
    }
}
