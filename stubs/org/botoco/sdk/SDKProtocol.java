// Stand-in for the game engine's bridge layer (org.botoco.sdk): a request to the game's server.
package org.botoco.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKProtocol {
    private final String code;
    private final JSONObject params = new JSONObject();

    public SDKProtocol(String code) {
        this.code = code;
    }

    public void put(String key, String value) throws JSONException {
        params.put(key, value);
    }

    public String getCode() {
        return code;
    }

    public JSONObject getParams() {
        return params;
    }
}
