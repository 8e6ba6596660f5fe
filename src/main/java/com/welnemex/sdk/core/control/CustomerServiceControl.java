package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.text.TextUtils;

import com.welnemex.sdk.core.data.entity.GamEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.WebDialog;

/**
 * The customer-service page of the SDK server, opened with the user's and the role's values. There
 * is none before a user logs in.
 */
public class CustomerServiceControl {

    /**
     * The page's address with its signed values in the query; "" without a logged-in user.
     */
    public static String getGetUrl(Activity act) {
        if (TextUtils.isEmpty(SdkUserInfo.getInstance().getUserToken())) {
            return "";
        }
        GamEntity.CustomerServiceRequest request = new GamEntity.CustomerServiceRequest(act);
        return request.getRequestUrl() + "&" + request.buildRequestParams().getSignAndURLEncodeStr();
    }

    public static void openPage(Activity act) {
        String url = getGetUrl(act);
        if (!url.isEmpty()) {
            WebDialog.create(act).loadUrl(url, null).show();
        }
    }
}
