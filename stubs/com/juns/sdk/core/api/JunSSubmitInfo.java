// Stand-in for the JunS SDK's role info: the fields the game gives, printed by toString.
package com.juns.sdk.core.api;

public class JunSSubmitInfo {
    private String type, serverId, serverName, roleId, roleName;
    private long timeCreate;
    private int roleLevel;

    @Override
    public String toString() {
        return "type=" + type + " serverId=" + serverId + " serverName=" + serverName
                + " roleId=" + roleId + " roleName=" + roleName + " timeCreate=" + timeCreate
                + " roleLevel=" + roleLevel;
    }

    public static class SubmitBuilder {
        private final JunSSubmitInfo info = new JunSSubmitInfo();

        public SubmitBuilder submitType(String v) { info.type = v; return this; }
        public SubmitBuilder submitServerId(String v) { info.serverId = v; return this; }
        public SubmitBuilder submitServerName(String v) { info.serverName = v; return this; }
        public SubmitBuilder submitRoleId(String v) { info.roleId = v; return this; }
        public SubmitBuilder submitRoleName(String v) { info.roleName = v; return this; }
        public SubmitBuilder submitTimeCreate(long v) { info.timeCreate = v; return this; }
        public SubmitBuilder submitRoleLevel(int v) { info.roleLevel = v; return this; }
        public JunSSubmitInfo build() { return info; }
    }
}
