/*
 * Requests the exit resources once and passes the reply to the ExitResourcesResponse constructor.
 * The built object is not kept here, so any effect of the reply comes from that construction
 * alone; a failure or a cancel changes nothing.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Fetches the exit resources at start-up; their link goes to ConfigInitializer.exitJumpLink.
 */
public class ExitGameControl {

    public static void getExitResources(Context ctx) {
        RequestControl.getInstance().doPost(new ConfigInfoEntity.ExitResourcesRequest(ctx), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                new ConfigInfoEntity.ExitResourcesResponse(raw);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }
}
