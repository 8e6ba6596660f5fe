/*
 * Builds the log and report requests that the SDK sends to its server. Each request comes from
 * LogRequest, which adds the current user's id and token whenever parameters are built.
 * LogRoleRequest also takes a snapshot of the game role from GameRoleInfo when it is constructed,
 * and merges that snapshot into the parameters. Each subclass first calls its parent's
 * buildRequestParams and then adds its own fields, so a request carries the user fields, then the
 * role fields, then its own. LogResponse adds nothing to the base response.
 */
package com.welnemex.sdk.core.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.core.data.info.GameRoleInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Log and report requests. LogRequest carries the logged-in user, LogRoleRequest adds the game's
 * current role.
 */
public class ReportLogEntity {

    public static class LogRequest extends BaseEntity.Request {

        public LogRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            // InitLogRequest keeps this URL. The other subclasses shown replace it with their own
            // endpoint, or inherit LogRoleRequest's.
            return ApiEndpoints.getInitLogUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // The user id and token are read each time parameters are built, not at construction.
            // A request built after a new login therefore carries the user who is logged in at
            // that moment.
            params.put("user_id", SdkUserInfo.getInstance().getUserId());
            params.put("token", SdkUserInfo.getInstance().getUserToken());
            return params;
        }

        /**
         * Reads the live user id, so the answer can change between construction and sending. A
         * null or empty id gives false.
         */
        public boolean isHaveUserId() {
            return !TextUtils.isEmpty(SdkUserInfo.getInstance().getUserId());
        }
    }

    public static class LogRoleRequest extends LogRequest {
        // The role as it is when the request is made: the game's next report may change it before
        // the worker sends this one.
        private final RequestParamsMap roleParams = new RequestParamsMap();

        public LogRoleRequest(Context context) {
            // The parent's constructor runs first. The role is then copied field by field into
            // roleParams, so later changes to GameRoleInfo do not reach this request.
            super(context);
            GameRoleInfo role = GameRoleInfo.getInstance();
            roleParams.put("game_name", role.getGameName());
            roleParams.put("server_id", role.getServerId());
            roleParams.put("server_name", role.getServerName());
            roleParams.put("role_id", role.getRoleId());
            roleParams.put("role_name", role.getRoleName());
            roleParams.put("role_level", role.getRoleLevel());
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getRoleLogUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // The role keys are merged after user_id and token. Subclasses then add their own keys
            // on top.
            params.putAll(roleParams);
            return params;
        }
    }

    public static class LogResponse extends BaseEntity.Response {

        public LogResponse(String rawJSON) {
            super(rawJSON);
        }
    }

    /**
     * The app was launched on this device.
     */
    public static class InitLogRequest extends LogRequest {

        /**
         * Adds nothing to LogRequest, so it sends only the base and user parameters to the
         * init-log URL.
         */
        public InitLogRequest(Context context) {
            super(context);
        }
    }

    /**
     * A step of the role's life, named by event (server enter, role create, level up, ...).
     */
    public static class RoleEventRequest extends LogRoleRequest {
        private final String event;

        /**
         * The event name is sent with the role snapshot, to the role-log URL that this class
         * inherits from LogRoleRequest.
         */
        public RoleEventRequest(Context context, String event) {
            super(context);
            this.event = event;
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("event", event);
            return params;
        }
    }

    /**
     * Sends the role snapshot plus entry to the role-quit URL instead of the role-log URL.
     */
    public static class RoleQuitRequest extends LogRoleRequest {
        private final String entry;

        public RoleQuitRequest(Context context, String entry) {
            super(context);
            this.entry = entry;
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getRoleQuitLogUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("entry", entry);
            return params;
        }
    }

    /**
     * Reports a failed CDN load with the role snapshot, the CDN URL and its error text.
     */
    public static class CdnErrorRequest extends LogRoleRequest {
        private final String cdnUrl;
        private final String cdnErrorInfo;

        public CdnErrorRequest(Context context, String cdnUrl, String cdnErrorInfo) {
            super(context);
            this.cdnUrl = cdnUrl;
            this.cdnErrorInfo = cdnErrorInfo;
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getCdnErrorLogUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            params.put("cdn_url", cdnUrl);
            params.put("cdn_error_info", cdnErrorInfo);
            return params;
        }
    }

    public static class PayErrorRequest extends LogRoleRequest {
        private final ErrorInfo error;

        public PayErrorRequest(Context context, ErrorInfo error) {
            super(context);
            this.error = error;
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getPayErrorLogUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // With a null error, state and message are both sent as "", so the request still
            // builds. Otherwise state is the number as decimal text: for example, state 3 is sent
            // as "3".
            params.put("state", error == null ? "" : error.getState() + "");
            params.put("message", error == null ? "" : error.getMsg());
            return params;
        }
    }

    /**
     * Extends LogRequest, not LogRoleRequest, so it carries the user but no role fields.
     */
    public static class FirebasePushRequest extends LogRequest {

        public FirebasePushRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getFirebasePushLogUrl();
        }

        @Override
        public RequestParamsMap buildRequestParams() {
            RequestParamsMap params = super.buildRequestParams();
            // The push token is read from FirebaseApi when parameters are built, not when the
            // request is created.
            params.put("push_token", FirebaseApi.getInstance().getPushToken());
            return params;
        }
    }
}
