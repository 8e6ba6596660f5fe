// Stand-in for com.black.tools.log.CustomLog (vendor utility jar): toasts on the main thread and logging.
package com.black.tools.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class CustomLog {
    private CustomLog() {
    }

    public static void Toast(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast(context, context.getString(resId), false);
    }

    public static void Toast(Context context, String text) {
        Toast(context, text, false);
    }

    public static void Toast(final Context context, final String text, final boolean longDuration) {
        if (context == null) {
            return;
        }
        Runnable show = () -> android.widget.Toast.makeText(context, text,
                longDuration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void showLogE(String tag, String msg) {
        BlackLog.log(Log.ERROR, tag, msg, null);
    }

    public static void showLogI(String msg) {
        BlackLog.log(Log.INFO, BlackLog.DEFAULT_TAG, msg, null);
    }
}
