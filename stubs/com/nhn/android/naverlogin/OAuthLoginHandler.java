// Stand-in for com.nhn.android.naverlogin.OAuthLoginHandler (Naver login SDK 4.x).
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public OAuthLoginHandler() {
    }

    public abstract void run(boolean success);
}
