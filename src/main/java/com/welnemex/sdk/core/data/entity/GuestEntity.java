/*
 * Asks the SDK server whether a guest open id is still active. GuestStateRequest adds the open id
 * to the base request's parameters and sends it to user.guestState. GuestStateResponse reads
 * guest_state from the reply's data object.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.frame.IConfig;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * Requests about the device's guest account.
 */
public class GuestEntity {

    public static class GuestStateRequest extends BaseEntity.Request {
        private final String openId;

        public GuestStateRequest(Context context, String openId) {
            super(context);
            this.openId = openId;
        }

        @Override
        public String getRequestUrl() {
            return IConfig.getSdkHost() + "?method=user.guestState";
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // The open id goes under open_id, on top of whatever parameters the base request
            // builds.
            params.put("open_id", openId);
            return params;
        }
    }

    /**
     * guest_state 1: the open id still logs in as a guest.
     */
    public static class GuestStateResponse extends BaseEntity.Response {
        /**
         * Stays false unless parseDataJSON has read a guest_state of 1.
         */
        private boolean activeGuest;

        public GuestStateResponse(String rawJSON) {
            super(rawJSON);
        }

        public boolean isActiveGuest() {
            return activeGuest;
        }

        @Override
        protected void parseDataJSON(JSONObject dataJSON) {
            // A missing guest_state reads as 0, so it and any value other than 1 leave the guest
            // inactive.
            activeGuest = dataJSON.optInt("guest_state", 0) == 1;
        }
    }
}
