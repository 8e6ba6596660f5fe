package com.welnemex.sdk.core.control;

import android.content.Context;

import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Asks the SDK server for the event tokens at start-up; nothing in this SDK reads them yet.
 */
public class EventControl {

    public static void getEventToken(Context ctx) {
        RequestControl.getInstance().doPost(new ConfigInfoEntity.AdjustEventTokenRequest(ctx), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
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
