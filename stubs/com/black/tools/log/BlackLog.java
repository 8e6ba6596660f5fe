// Stand-in for com.black.tools.log.BlackLog (vendor utility jar): logging through android.util.Log.
package com.black.tools.log;

import android.util.Log;

public final class BlackLog {
    static final String DEFAULT_TAG = "BlackLog";

    private BlackLog() {
    }

    public static void showLogD(String msg) { log(Log.DEBUG, DEFAULT_TAG, msg, null); }
    public static void showLogD(String tag, Object msg) { log(Log.DEBUG, tag, msg, null); }

    public static void showLogI(String msg) { log(Log.INFO, DEFAULT_TAG, msg, null); }
    public static void showLogI(String tag, Object msg) { log(Log.INFO, tag, msg, null); }
    public static void showLogI(String tag, String msg, Object extra) { log(Log.INFO, tag, msg, extra); }

    public static void showLogW(String msg) { log(Log.WARN, DEFAULT_TAG, msg, null); }
    public static void showLogW(String tag, Object msg) { log(Log.WARN, tag, msg, null); }
    public static void showLogW(String tag, String msg, Object extra) { log(Log.WARN, tag, msg, extra); }

    public static void showLogE(String msg) { log(Log.ERROR, DEFAULT_TAG, msg, null); }
    public static void showLogE(String tag, Object msg) { log(Log.ERROR, tag, msg, null); }
    public static void showLogE(String tag, String msg, Object extra) { log(Log.ERROR, tag, msg, extra); }

    static void log(int priority, String tag, Object msg, Object extra) {
        String t = (tag == null || tag.isEmpty()) ? DEFAULT_TAG : tag;
        String text = String.valueOf(msg);
        if (extra instanceof Throwable) {
            text = text + '\n' + Log.getStackTraceString((Throwable) extra);
        } else if (extra != null) {
            text = text + ' ' + extra;
        }
        Log.println(priority, t, text);
    }
}
