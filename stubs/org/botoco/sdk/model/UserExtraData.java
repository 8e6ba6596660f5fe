// Stand-in for the game engine's bridge layer (org.botoco.sdk): the role data the game reports.
package org.botoco.sdk.model;

public class UserExtraData {
    private int dataType;
    private int serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLevel;

    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public int getServerID() { return serverID; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getRoleID() { return roleID; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getRoleLevel() { return roleLevel; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
}
