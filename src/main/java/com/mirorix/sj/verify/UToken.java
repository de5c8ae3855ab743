/*
 * Holds the outcome of a login check. The no-argument constructor marks failure and leaves every
 * field null, while the six-argument one stores the given user data and marks success. The getters
 * of a failed token therefore return null.
 */
package com.mirorix.sj.verify;

/**
 * 登录认证结果；无参构造表示认证失败
 */
public class UToken {

    private boolean suc;
    private String userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;
    private String extension;

    public UToken() {
        this.suc = false;
    }

    /**
     * Success is set whatever the arguments hold, so a token built from null values still reports
     * isSuc true.
     */
    public UToken(String userID, String sdkUserID, String username, String sdkUsername, String token, String extension) {
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
        this.extension = extension;
        this.suc = true;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getToken() {
        return token;
    }

    // The token itself is left out: this text goes to the log.
    @Override
    public String toString() {
        return "UToken{suc=" + suc
                + ", userID=" + userID
                + ", sdkUserID=" + sdkUserID
                + ", username=" + username
                + ", sdkUsername=" + sdkUsername
                + ", extension=" + extension + "}";
    }

}
