package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * Start-up requests: the device id and the version settings.
 */
public class GameEntity {

    /**
     * Asks the server for this device's uuid; the reply is {state, message, data:{uuid}}.
     */
    public static class InitRequest extends BaseEntity.Request {

        public InitRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getInitUrl();
        }
    }

    public static class VersionInfoRequest extends BaseEntity.Request {

        public VersionInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getVersionInfoUrl();
        }
    }

    /**
     * The lowest versionCode that may run without updating, whether login and pay must update, and
     * where to.
     */
    public static class VersionInfoResponse extends BaseEntity.Response {
        private int forceUpdateVersionCode;
        private boolean isForce;
        private boolean isPayForce;
        private String forceUpdateUrl;

        public VersionInfoResponse(String rawJSON) {
            super(rawJSON);
        }

        public int getForceUpdateVersionCode() {
            return forceUpdateVersionCode;
        }

        public boolean getIsForce() {
            return isForce;
        }

        public boolean getIsPayForce() {
            return isPayForce;
        }

        public String getForceUpdateUrl() {
            return forceUpdateUrl;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            forceUpdateVersionCode = dataJSON.optInt("force_update_version_code", 0);
            isForce = dataJSON.optInt("is_force", 0) == 1;
            isPayForce = dataJSON.optInt("is_pay_force", 0) == 1;
            forceUpdateUrl = dataJSON.optString("force_update_url", "");
        }
    }
}
