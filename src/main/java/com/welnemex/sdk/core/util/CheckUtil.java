package com.welnemex.sdk.core.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of links, ids and player input.
 */
public class CheckUtil {
    private static final Pattern AD_ID = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern UGC_PWD = Pattern.compile("^[0-9]{6}$");

    /**
     * A usable advertising id is a UUID that is not all zeros (the id of a device that limits ad
     * tracking).
     */
    public static boolean checkGoogleAdid(String adid) {
        return !TextUtils.isEmpty(adid) && AD_ID.matcher(adid).matches()
                && !adid.replace("-", "").matches("0+");
    }

    public static boolean checkLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://")) && lower.length() > lower.indexOf("//") + 2;
    }

    /**
     * The link with the query parameters appended; a link that fails checkLink gives "".
     */
    public static String checkLinkAndSpliceParameter(String url, String params) {
        if (!checkLink(url)) {
            return "";
        }
        if (TextUtils.isEmpty(params)) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + params;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    public static boolean checkEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * The UG coin second password: six digits.
     */
    public static boolean checkUGCPwd(String pwd) {
        return !TextUtils.isEmpty(pwd) && UGC_PWD.matcher(pwd).matches();
    }
}
