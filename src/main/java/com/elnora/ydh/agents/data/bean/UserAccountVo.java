/*
 * Holds one account's session: identity, token with expiry and start time, account type, and the
 * experience and in-main flags. Push and group values are added later through setters. The token,
 * expiry and start time can be replaced, while the user name, account type and dbid stay fixed.
 */
package com.elnora.ydh.agents.data.bean;

/**
 * The signed-in account as the login page hands it over. For an experience (demo) account,
 * loginName keeps the user who was signed in before.
 */
public class UserAccountVo {

    private String loginName;
    private String userName;
    /**
     * expiresIn and startTime are stored as given; no unit conversion or expiry check happens
     * here.
     */
    private long expiresIn;
    private String accessToken;
    private String accountType;
    private long startTime;
    private String dbid;
    private boolean experience;
    /**
     * Starts false and changes only through setInMain.
     */
    private boolean inMain;
    /**
     * pushClientId and groupAccount stay null until their setters are called.
     */
    private String pushClientId;
    private String groupAccount;

    /**
     * Leaves loginName null; the other constructor is used when a previous user must be kept.
     */
    public UserAccountVo(String userName, long expiresIn, String accessToken, String accountType, long startTime, String dbid, boolean experience) {
        this.userName = userName;
        this.expiresIn = expiresIn;
        this.accessToken = accessToken;
        this.accountType = accountType;
        this.startTime = startTime;
        this.dbid = dbid;
        this.experience = experience;
    }

    public UserAccountVo(String loginName, String userName, long expiresIn, String accessToken, String accountType, long startTime, String dbid, boolean experience) {
        // Delegates so that both constructors set the same fields, then adds loginName.
        this(userName, expiresIn, accessToken, accountType, startTime, dbid, experience);
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccountType() {
        return accountType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getDbid() {
        return dbid;
    }

    public boolean isExperience() {
        return experience;
    }

    public boolean isInMain() {
        return inMain;
    }

    public void setInMain(boolean inMain) {
        this.inMain = inMain;
    }

    public String getPushClientId() {
        return pushClientId;
    }

    public void setPushClientId(String pushClientId) {
        this.pushClientId = pushClientId;
    }

    public String getGroupAccount() {
        return groupAccount;
    }

    public void setGroupAccount(String groupAccount) {
        this.groupAccount = groupAccount;
    }
}
