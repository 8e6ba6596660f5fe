// Stand-in for com.nhn.android.naverlogin.data.OAuthLoginState (Naver login SDK 4.x).
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_INIT,
    NEED_LOGIN,
    NEED_REFRESH_TOKEN,
    OK
}
