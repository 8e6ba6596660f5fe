/*
 * Turns a push message's data map into a system notification that needs a title or a body. On
 * Android 8 and later it posts on a channel named after the app, and a tap opens the app's launch
 * activity. A message id, when present, sets the notification id, so a repeated message replaces
 * its earlier notification.
 */
package com.welnemex.sdk.core.control;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.black.tools.log.BlackLog;

import java.util.Map;

/**
 * Shows a push message's "title" and "body" as a notification that opens the game.
 */
public class DynamicMessagingControl {
    private static final String TAG = "DynamicMessagingControl";
    private static final String CHANNEL_ID = "welnemex_push";

    public static void cloudMessagesParsing(Context ctx, Map<String, String> data) {
        String title = data.get("title");
        String body = data.get("body");
        // Nothing is shown only when both are empty; a message with just a title or just a body
        // still posts.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) {
            BlackLog.showLogD(TAG, "cloudMessagesParsing -> nothing to show: " + data);
            return;
        }
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so doing this
            // for every message keeps a single channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        // An icon of 0 means the app declares none, so a system chat icon is used instead.
        int icon = ctx.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true);
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        String messageId = data.get("google.message_id");
        // Without a message id, the id is the current time in milliseconds, cut to its low 32 bits
        // by the int cast.
        manager.notify(messageId == null ? (int) System.currentTimeMillis() : messageId.hashCode(), builder.build());
    }
}
