package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * Requests of the UG coin server: the e-mail code, the second password, coin pay and coin info.
 */
public class UGCoinEntity {

    /**
     * UG coin requests carry the logged-in user.
     */
    public static class UGCoinRequest extends BaseEntity.Request {
        private final String method;

        public UGCoinRequest(Context context, String method) {
            super(context);
            this.method = method;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getSdkHost() + "?method=" + method;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("user_id", SdkUserInfo.getInstance().getUserId());
            params.put("token", SdkUserInfo.getInstance().getUserToken());
            return params;
        }
    }

    public static class SendMailCodeRequest extends UGCoinRequest {
        private final String mail;

        public SendMailCodeRequest(Context context, String mail) {
            super(context, "ugcoin.sendMailCode");
            this.mail = mail;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("email", mail);
            return params;
        }
    }

    public static class CheckMailCodeRequest extends UGCoinRequest {
        private final String email;
        private final String vercode;

        public CheckMailCodeRequest(Context context, String email, String vercode) {
            super(context, "ugcoin.checkMailCode");
            this.email = email;
            this.vercode = vercode;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("email", email);
            params.put("vercode", vercode);
            return params;
        }
    }

    public static class CheckMailCodeResponse extends BaseEntity.Response {
        public CheckMailCodeResponse(String rawJSON) {
            super(rawJSON);
        }
    }

    public static class SetTwoPwdRequest extends UGCoinRequest {
        private final String pwd;

        public SetTwoPwdRequest(Context context, String pwd) {
            super(context, "ugcoin.setTwoPwd");
            this.pwd = pwd;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("two_pwd", pwd);
            return params;
        }
    }
}
