/*
 * Mutable bean of payment parameters taken by IPay.pay: product, price figures, server, account
 * and role details, and a free-form extension string. Int fields start at 0 and strings at null.
 * Setters store values as given, with no range or null checks, so a negative price, for example,
 * is kept.
 */
package com.mirorix.sj.bean;

/**
 * 支付参数
 */
public class SJPayParams {

    private String productId;
    private String productName;
    private String productDesc;
    /**
     * price, ratio, buyNum and coinNum are plain ints; this class fixes no unit for them and
     * computes nothing from them.
     */
    private int price;
    private int ratio;
    private int buyNum;
    private int coinNum;
    /**
     * zoneId and serverId are strings here, whereas SJUserExtraData keeps its server id as an int,
     * so a value passed between the two needs converting.
     */
    private String zoneId;
    private String serverId;
    private String serverName;
    private String accountId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String guildID;
    /**
     * Carried unchanged as an opaque string; nothing here parses it.
     */
    private String extension;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setGuildID(String guildID) {
        this.guildID = guildID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

}
