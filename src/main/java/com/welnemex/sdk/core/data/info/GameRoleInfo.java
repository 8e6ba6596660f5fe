/*
 * Keeps the current game, server and role details as one shared object, with empty strings meaning
 * unset and a separate VIP compliance flag. The two setRoleData overloads fill fields in while
 * skipping empty arguments, clearRoleData empties them, and getAllDataNotEmpty tells callers
 * whether all six text fields hold a value.
 */
package com.welnemex.sdk.core.data.info;

import android.text.TextUtils;

import com.black.tools.log.BlackLog;

public class GameRoleInfo {

    private static GameRoleInfo instance;

    //游戏名称
    private String mGameName = "";
    //游戏区服ID
    private String mServerId = "";
    //游戏区服名称
    private String mServerName = "";
    //角色ID
    private String mRoleId = "";
    //角色名称
    private String mRoleName = "";
    //角色等级
    private String mRoleLevel = "";
    //角色VIP等级是否合规
    private boolean mRoleVipLevelCompliance = false;

    private GameRoleInfo() {
    }

    /**
     * Creates the object on the first call only; later calls return the same instance, so all
     * callers share one set of role data.
     */
    public static GameRoleInfo getInstance() {
        if (instance == null) {
            instance = new GameRoleInfo();
        }
        return instance;
    }

    public void clearRoleData() {
        mGameName = "";
        mServerId = "";
        mServerName = "";
        mRoleId = "";
        mRoleName = "";
        mRoleLevel = "";
        mRoleVipLevelCompliance = false;
        BlackLog.showLogI("clearRoleData success!");
    }

    /**
     * The VIP compliance flag is not part of this check, so this can return true while that flag
     * is false.
     */
    public boolean getAllDataNotEmpty() {
        return !TextUtils.isEmpty(mGameName) && !TextUtils.isEmpty(mServerId) && !TextUtils.isEmpty(mServerName) &&
                !TextUtils.isEmpty(mRoleId) && !TextUtils.isEmpty(mRoleName) && !TextUtils.isEmpty(mRoleLevel);
    }

    public String getGameName() {
        return mGameName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleLevel() {
        return mRoleLevel;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public boolean getRoleVipLevelCompliance() {
        // Logs the value at debug level on every read.
        BlackLog.showLogD( "getRoleVipLevelCompliance -> " + mRoleVipLevelCompliance);
        return mRoleVipLevelCompliance;
    }

    public String getServerId() {
        return mServerId;
    }

    public String getServerName() {
        return mServerName;
    }

    /**
     * Role id, name and level keep whatever they held before, so after clearRoleData this overload
     * alone still leaves getAllDataNotEmpty false.
     */
    public void setRoleData(String gameName, String serverId, String serverName) {
        if (!TextUtils.isEmpty(gameName)) {
            mGameName = gameName;
        }
        if (!TextUtils.isEmpty(serverId)) {
            mServerId = serverId;
        }
        if (!TextUtils.isEmpty(serverName)) {
            mServerName = serverName;
        }
    }

    public void setRoleVipLevelCompliance(boolean roleVipLevelCompliance) {
        mRoleVipLevelCompliance = roleVipLevelCompliance;
    }

    /**
     * Each argument that is null or empty is skipped, so this method can set a field but never
     * empty it; only clearRoleData does that. Example: an empty serverId with a new gameName
     * updates the game name and leaves the old server id in place.
     */
    public void setRoleData(String gameName, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        if (!TextUtils.isEmpty(gameName)) {
            mGameName = gameName;
        }
        if (!TextUtils.isEmpty(serverId)) {
            mServerId = serverId;
        }
        if (!TextUtils.isEmpty(serverName)) {
            mServerName = serverName;
        }
        if (!TextUtils.isEmpty(roleId)) {
            mRoleId = roleId;
        }
        if (!TextUtils.isEmpty(roleName)) {
            mRoleName = roleName;
        }
        if (!TextUtils.isEmpty(roleLevel)) {
            mRoleLevel = roleLevel;
        }
    }
}
