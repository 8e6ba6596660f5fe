package com.welnemex.sdk.core.control;

import android.content.Context;

import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Fetches the event tokens at start-up and keeps them.
 */
public class EventControl {
    private static ConfigInfoEntity.AdjustEventTokenResponse tokens =
            new ConfigInfoEntity.AdjustEventTokenResponse(null);

    public static void getEventToken(Context ctx) {
        RequestControl.getInstance().doPost(new ConfigInfoEntity.AdjustEventTokenRequest(ctx), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                ConfigInfoEntity.AdjustEventTokenResponse response = new ConfigInfoEntity.AdjustEventTokenResponse(raw);
                if (response.isSuccess()) {
                    tokens = response;
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        });
    }

    public static ConfigInfoEntity.AdjustEventTokenResponse getTokens() {
        return tokens;
    }
}
