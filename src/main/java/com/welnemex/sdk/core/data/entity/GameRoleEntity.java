package com.welnemex.sdk.core.data.entity;

import android.content.Context;

import com.welnemex.sdk.core.config.ApiEndpoints;

/**
 * Requests about the game's current role.
 */
public class GameRoleEntity {

    /**
     * Asks whether the role's VIP level meets the server's threshold; state 1 means it does.
     */
    public static class RoleVipRequest extends ReportLogEntity.LogRoleRequest {

        public RoleVipRequest(Context context) {
            super(context);
        }

        @Override
        public String getRequestUrl() {
            return ApiEndpoints.getRoleVipUrl();
        }
    }
}
