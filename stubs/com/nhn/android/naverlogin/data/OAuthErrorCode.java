// Stand-in for com.nhn.android.naverlogin.data.OAuthErrorCode (Naver login SDK 4.x).
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none", "none"),
    USER_CANCEL("user_cancel", "User cancelled the login."),
    CLIENT_ERROR_NO_CLIENTID("no_client_id", "OAuthLogin.init was not given a client id."),
    CLIENT_ERROR_NO_CLIENTSECRET("no_client_secret", "OAuthLogin.init was not given a client secret."),
    INVALID_REQUEST("invalid_request", "There is no token to refresh or delete.");

    private final String code;
    private final String desc;

    OAuthErrorCode(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
