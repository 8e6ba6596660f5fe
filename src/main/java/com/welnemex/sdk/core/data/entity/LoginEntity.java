package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * The SDK server's login: one endpoint per platform (user.guestLogin, user.googleLogin, ...), each
 * taking the platform's credential, and the web login page of a platform.
 */
public class LoginEntity {

    public static class LoginRequest extends BaseEntity.Request {
        private final String platform;
        private final String credential;

        /**
         * credential: a guest open id, a Google id token, or a Naver or web access token.
         */
        public LoginRequest(Context context, String platform, String credential) {
            super(context);
            this.platform = platform;
            this.credential = credential;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getSdkHost() + "?method=user." + platform + "Login";
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("credential", credential);
            return params;
        }
    }

    /**
     * The logged-in user; user_name is the name the account is saved under (a guest's is its open
     * id).
     */
    public static class LoginResponse extends BaseEntity.Response {
        private String userId;
        private String token;
        private int userType;
        private String userName;
        private String bindPhone;
        private String bindMail;
        private String bindUid;

        public LoginResponse(String rawJSON) {
            super(rawJSON);
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public int getUserType() {
            return userType;
        }

        public String getUserName() {
            return userName;
        }

        public String getBindPhone() {
            return bindPhone;
        }

        public String getBindMail() {
            return bindMail;
        }

        public String getBindUid() {
            return bindUid;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            userId = dataJSON.optString("user_id", "");
            token = dataJSON.optString("token", "");
            userType = dataJSON.optInt("user_type", 0);
            userName = dataJSON.optString("user_name", "");
            bindPhone = dataJSON.optString("bind_phone", "");
            bindMail = dataJSON.optString("bind_mail", "");
            bindUid = dataJSON.optString("bind_uid", "");
        }
    }

    /**
     * The server's web login page of a platform; the page ends on a URL that carries the
     * platform's access_token.
     */
    public static class WebLoginRequest extends BaseEntity.Request {
        private final String platform;

        public WebLoginRequest(Context context, String platform) {
            super(context);
            this.platform = platform;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getSdkHost() + "?method=user.webLogin";
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("platform", platform);
            return params;
        }

        /**
         * The page's address with the signed parameters in its query.
         */
        public String getPageUrl() {
            return getRequestUrl() + "&" + buildRequestParams().getSignAndURLEncodeStr();
        }
    }
}
