package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.data.entity.GuestEntity;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.UUID;

/**
 * The device's guest account: its open id is made on first use and kept in the preferences.
 */
public class GuestUidControl {
    private static final String KEY_GUEST_OPEN_ID = "App_Guest_Open_Id";

    /**
     * The guest open id of this device, made on first call.
     */
    public static String getAppOpenId(Context ctx) {
        String openId = SharedPreferencesControl.getString(ctx, KEY_GUEST_OPEN_ID, "");
        if (TextUtils.isEmpty(openId)) {
            openId = "guest_" + UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesControl.putString(ctx, KEY_GUEST_OPEN_ID, openId);
        }
        return openId;
    }

    /**
     * Asks the server whether the saved guest account is still a guest; one that no longer is
     * (bound to an account, or unknown) is forgotten here.
     */
    public static void updateAppGuestState(final Context ctx) {
        String openId = SharedPreferencesControl.getString(ctx, KEY_GUEST_OPEN_ID, "");
        if (TextUtils.isEmpty(openId)) {
            return;
        }
        RequestControl.getInstance().doPost(new GuestEntity.GuestStateRequest(ctx, openId), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String raw) {
                GuestEntity.GuestStateResponse response = new GuestEntity.GuestStateResponse(raw);
                if (response.isSuccess() && !response.isActiveGuest()) {
                    SharedPreferencesControl.putString(ctx, KEY_GUEST_OPEN_ID, "");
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

    /**
     * Forgets the guest open id, and with clearAccount also the guest's saved login.
     */
    public static boolean clearAppOpenId(Activity act, boolean clearAccount) {
        String openId = SharedPreferencesControl.getString(act, KEY_GUEST_OPEN_ID, "");
        if (clearAccount && !TextUtils.isEmpty(openId)) {
            AccountInfoControl.removeAccountData(act, openId);
        }
        return SharedPreferencesControl.remove(act, KEY_GUEST_OPEN_ID);
    }
}
