/*
 * Builds one ReportLogEntity request for each kind of report and posts it without a loading view.
 * Role events and role quits answer the caller's callback. Init, CDN error, pay error and
 * push-token reports only log their outcome through logCallback.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.data.entity.ReportLogEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Posts the SDK's logs and the game's role reports to the SDK server.
 */
public class LogReportControl {
    private static final String TAG = "LogReportControl";

    /**
     * The event names a caller can pass as the event argument of reportRoleEvent; nothing in this
     * class checks the value against them.
     */
    public static final String EVENT_SERVER_ENTER = "server_enter";
    public static final String EVENT_ROLE_CREATE = "role_create";
    public static final String EVENT_ROLE_ENTER = "role_enter";
    public static final String EVENT_ROLE_LEVEL_UP = "role_level_up";
    public static final String EVENT_COMPLETE_NEWBIE = "complete_newbie";
    public static final String EVENT_COMPLETE_ALL_DAILY_TASK = "complete_all_daily_task";
    public static final String EVENT_JOIN_GAME_GUILD = "join_game_guild";

    /**
     * The first step of start-up: the app was launched on this device.
     */
    public static void reportInit(Context ctx) {
        RequestControl.getInstance().doPost(new ReportLogEntity.InitLogRequest(ctx), logCallback("reportInit"));
    }

    /**
     * A null callback is allowed: RequestControl then drops the reply.
     */
    public static void reportRoleEvent(Activity act, String event, ISDK.Callback<String> callback) {
        RequestControl.getInstance().doPost(new ReportLogEntity.RoleEventRequest(act, event), callback);
    }

    public static void reportRoleQuit(Activity act, String entry, ISDK.Callback<String> callback) {
        RequestControl.getInstance().doPost(new ReportLogEntity.RoleQuitRequest(act, entry), callback);
    }

    public static void reportCdnError(Activity act, String cdnUrl, String cdnErrorInfo) {
        RequestControl.getInstance().doPost(new ReportLogEntity.CdnErrorRequest(act, cdnUrl, cdnErrorInfo), logCallback("reportCdnError"));
    }

    public static void reportPayError(Activity act, ErrorInfo error) {
        RequestControl.getInstance().doPost(new ReportLogEntity.PayErrorRequest(act, error), logCallback("reportPayError"));
    }

    /**
     * Reports this device's push token (a new one arrived).
     */
    public static void reportFirebasePush(Context ctx) {
        RequestControl.getInstance().doPost(new ReportLogEntity.FirebasePushRequest(ctx), logCallback("reportFirebasePush"));
    }

    /**
     * The shared callback for reports no caller waits on. It logs the reply at debug level and a
     * failure at error level, each prefixed with the report's name. It ignores a cancel, which
     * cannot come here because these reports use doPost and show no loading view.
     */
    private static ISDK.Callback<String> logCallback(final String what) {
        return new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                BlackLog.showLogD(TAG, what + " -> " + data);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(TAG, what + " -> " + errorInfo);
            }
        };
    }
}
