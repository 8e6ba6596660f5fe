/*
 * Posts one request for the bulletin and crash-report settings and only logs what comes back: the
 * reply text at debug level, a failure at error level, and a cancel not at all. Nothing here
 * parses or stores the settings.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Fetches the bulletin and crash-report settings at start-up.
 */
public class BulletinControl {
    private static final String TAG = "BulletinControl";

    public static void getBulletinCrashConfigInfo(Context ctx) {
        // The request is an anonymous Request whose only override supplies the settings address
        // from ApiEndpoints.
        BaseEntity.Request request = new BaseEntity.Request(ctx) {
            @Override
            public String getRequestUrl() {
                return ApiEndpoints.getBulletinCrashConfigUrl();
            }
        };
        RequestControl.getInstance().doPost(request, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                BlackLog.showLogD(TAG, "getBulletinCrashConfigInfo -> " + raw);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(TAG, "getBulletinCrashConfigInfo -> " + errorInfo);
            }
        });
    }
}
