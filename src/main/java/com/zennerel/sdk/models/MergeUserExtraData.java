/*
 * Role description that a game reports: fixed role and server fields, plus a create time that
 * starts null and is filled in later.
 */
package com.zennerel.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public final class MergeUserExtraData {
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String serverName;
    private String roleCreateTime;

    public MergeUserExtraData(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public JSONObject toJson() throws JSONException {
        // Any null field is simply absent from the JSON; the refused-report test relies on
        // roleCreateTime being missing, and the server reads a missing roleId as empty.
        return new JSONObject()
                .put("roleId", roleId)
                .put("roleName", roleName)
                .put("roleLevel", roleLevel)
                .put("serverId", serverId)
                .put("serverName", serverName)
                .putOpt("roleCreateTime", roleCreateTime);
    }
}
