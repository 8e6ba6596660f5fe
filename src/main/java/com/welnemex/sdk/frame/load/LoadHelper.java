/*
 * Fetches the start-up version settings from the SDK server and stores them in
 * VersionInfo.ForceUpdateVersionInfo. startDown posts a request through RequestControl, parses the
 * raw reply and copies the force-update values only when the reply reports success. A failed
 * request is logged. A failure, a cancel or a refused reply all leave the earlier values in place.
 */
package com.welnemex.sdk.frame.load;

import android.content.Context;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.data.entity.GameEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

/**
 * Downloads the version settings at start-up into VersionInfo.
 */
public class LoadHelper {
    private static final String TAG = "LoadHelper";
    private static LoadHelper instance;

    /**
     * Created lazily; synchronized so that threads calling it first at the same time still share
     * one instance.
     */
    public static synchronized LoadHelper getInstance() {
        if (instance == null) {
            instance = new LoadHelper();
        }
        return instance;
    }

    public void startDown(Context ctx) {
        RequestControl.getInstance().doPost(new GameEntity.VersionInfoRequest(ctx), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                GameEntity.VersionInfoResponse response = new GameEntity.VersionInfoResponse(raw);
                if (response.isSuccess()) {
                    VersionInfo.ForceUpdateVersionInfo.setForceUpdateVersionInfo(response.getForceUpdateVersionCode(),
                            response.getIsForce(), response.getIsPayForce(), response.getForceUpdateUrl());
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                BlackLog.showLogE(TAG, "startDown -> " + errorInfo);
            }
        });
    }
}
