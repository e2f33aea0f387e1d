/*
 * Mutable gesture-lock record whose password and enabled flag can be read back. userName and
 * createTime can only be set.
 */
package com.elnora.ydh.agents.data.bean;

/**
 * A user's gesture lock record.
 */
public class UserGesturePasswordVo {

    private String userName;
    private String userLockPassword;
    private boolean lockEnable;
    private long createTime;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLockPassword() {
        return userLockPassword;
    }

    public void setUserLockPassword(String userLockPassword) {
        this.userLockPassword = userLockPassword;
    }

    public boolean isLockEnable() {
        return lockEnable;
    }

    public void setLockEnable(boolean lockEnable) {
        this.lockEnable = lockEnable;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
