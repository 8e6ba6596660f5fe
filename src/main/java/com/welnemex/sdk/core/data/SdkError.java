/*
 * Shared ErrorInfo constants, each a fixed negative code with an English message. Codes are
 * grouped by range: -10xx for general failures, -1101 for take-over, -56xx for Naver login and
 * -60xx for paying.
 */
package com.welnemex.sdk.core.data;

import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The SDK's own errors, each with its code and message.
 */
public class SdkError {
    /**
     * Keep each code unique in this class; a new error takes the next free number of its range,
     * e.g. -1009 for another general failure.
     */
    public static final ErrorInfo ERR_INCORRECT_PARAMETERS = new ErrorInfo(-1001, "Incorrect parameters");
    public static final ErrorInfo ERR_RESPONSE_NULL = new ErrorInfo(-1002, "The server sent no response");
    public static final ErrorInfo ERR_NETWORK = new ErrorInfo(-1003, "Network request failed");
    public static final ErrorInfo ERR_EMPTY_USER_ID = new ErrorInfo(-1004, "No user is logged in");
    public static final ErrorInfo ERR_PERMISSION_LIMIT = new ErrorInfo(-1005, "A necessary permission was denied");
    public static final ErrorInfo ERR_REFUSE_APP_USER_TERMS = new ErrorInfo(-1006, "The user terms were refused");
    public static final ErrorInfo ERR_CLEAR_APP_GUEST_FAILURE = new ErrorInfo(-1007, "The guest account could not be cleared");
    public static final ErrorInfo ERR_SHARE_LINK = new ErrorInfo(-1008, "The link could not be shared");
    /**
     * Take-over failures start their own block at -1101, apart from the general ones from -1001 to
     * -1008.
     */
    public static final ErrorInfo ERR_TAKEOVER_TYPE_UNSUPPORTED = new ErrorInfo(-1101, "This way of take-over is not supported");

    /**
     * The -56xx block holds only Naver login errors.
     */
    public static final ErrorInfo ERR_NV_MISS_FRAME = new ErrorInfo(-5601, "The Naver login library is missing");
    public static final ErrorInfo ERR_NV_LOGIN_AUTHORIZED = new ErrorInfo(-5602, "Naver login was not authorized");

    /**
     * Paying uses -6001 to -6003 for general failures, -6004 to -6007 for stores that do not
     * support subscriptions, and -6010 onward for Google Play billing; -6008 and -6009 are not
     * used in this class.
     */
    public static final ErrorInfo ERR_PAY_RESULT_REQUEST_NULL = new ErrorInfo(-6001, "No pay result to send");
    public static final ErrorInfo ERR_PAY_CALLBACK_RESPONSE_FAIL = new ErrorInfo(-6002, "The server did not accept the pay result");
    public static final ErrorInfo ERR_ROLE_LEVEL_INCONFORMITY = new ErrorInfo(-6003, "The role level does not allow paying");
    public static final ErrorInfo ERR_OS_PAY_NOT_SUPPORT_SUBS = new ErrorInfo(-6004, "ONE store does not support subscriptions");
    public static final ErrorInfo ERR_AMZ_PAY_NOT_SUPPORT_SUBS = new ErrorInfo(-6005, "Amazon does not support subscriptions");
    public static final ErrorInfo ERR_WEB_PAY_NOT_SUPPORT_SUBS = new ErrorInfo(-6006, "Web pay does not support subscriptions");
    public static final ErrorInfo ERR_FB_PAY_NOT_SUPPORT_SUBS = new ErrorInfo(-6007, "Facebook cloud pay does not support subscriptions");
    public static final ErrorInfo ERR_GP_PAY_BILLINGCLIENT_NULL = new ErrorInfo(-6010, "Google Play billing is not ready");
    public static final ErrorInfo ERR_GP_PAY_SUBS_ALREADY_EXISTS = new ErrorInfo(-6011, "The subscription already exists");
    public static final ErrorInfo ERR_GP_PAY_ORDER_DUPLICATE = new ErrorInfo(-6012, "Google Play returned an order that was paid already");
}
