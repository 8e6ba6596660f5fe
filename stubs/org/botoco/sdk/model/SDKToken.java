// Stand-in for the game engine's bridge layer (org.botoco.sdk): the game server's answer to a login.
package org.botoco.sdk.model;

import org.json.JSONObject;

public class SDKToken {
    private final boolean suc;
    private final String userID;
    private final String sdkUserID;
    private final String username;
    private final String sdkUsername;
    private final String token;

    public SDKToken(JSONObject json) {
        suc = json.optBoolean("isSuc", false);
        userID = json.optString("userID", "");
        sdkUserID = json.optString("sdkUserID", "");
        username = json.optString("username", "");
        sdkUsername = json.optString("sdkUsername", "");
        token = json.optString("token", "");
    }

    public boolean isSuc() { return suc; }
    public String getUserID() { return userID; }
    public String getSdkUserID() { return sdkUserID; }
    public String getUsername() { return username; }
    public String getSdkUsername() { return sdkUsername; }
    public String getToken() { return token; }
}
