package com.welnemex.sdk.core.control;

import android.app.Activity;

import com.black.tools.log.BlackLog;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.frame.ISDK;

/**
 * Account take-over: importing (switching to) another account.
 */
public class TakeOverControl {
    private static final String TAG = "TakeOverControl";
    private static String takeOverCode = "";
    private static String takeOverPwd = "";

    /**
     * The take-over code (uid) and password that the next "account" import uses, and forgets.
     */
    public static void setTakeOverCode(String uid, String pwd) {
        takeOverCode = uid;
        takeOverPwd = pwd;
    }

    /**
     * Switches to the account linked to the type: "account" by the take-over code set before, a
     * third party by its sign-in. The imported account becomes the SDK user; onSuccess gets its id.
     */
    public static void importTakeOver(Activity act, String thirdPartyType, ISDK.Callback<String> callback) {
        BlackLog.showLogI(TAG, "importTakeOver " + thirdPartyType);
        if ("account".equals(thirdPartyType)) {
            TakeOverEntity.ImportRequest request = new TakeOverEntity.ImportRequest(act, thirdPartyType, takeOverCode, takeOverPwd);
            setTakeOverCode("", "");
            LoginControl.postUser(act, request, null, callback);
        } else {
            TakeOverClient.getInstance(act).connectOuter(thirdPartyType, true, callback);
        }
    }
}
