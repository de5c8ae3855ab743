/*
 * Mutable bean of role data taken by IUser.submitExtraData. Fields start at 0 or null, and setters
 * store what they get without checks, so an unlisted dataType such as 6 is kept as it is.
 */
package com.mirorix.sj.bean;

/**
 * 角色数据，dataType: 1 登录 2 创建角色 3 进入游戏 4 等级变化 5 退出游戏
 */
public class SJUserExtraData {

    private int dataType;
    /**
     * serverID is an int while the zone id and role level are strings, so a caller converts a
     * numeric level such as 35 to "35" for setRoleLevel.
     */
    private int serverID;
    private String serverName;
    private String zoneID;
    private String zoneName;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String guildID;
    private int moneyNum;
    /**
     * Create and level-up times are strings in whatever format the caller chooses; nothing here
     * parses them.
     */
    private String roleCreateTime;
    private String roleLevelUpTime;
    private String vip;
    private String partyName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getServerID() {
        return serverID;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setGuildID(String guildID) {
        this.guildID = guildID;
    }

    public void setMoneyNum(int moneyNum) {
        this.moneyNum = moneyNum;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleLevelUpTime(String roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

}
