package com.elnora.ydh.agents.data.bean;

/**
 * The customer-service (JiaXin) account of the signed-in user.
 */
public class JiaXingUser {
    public String jiaXinUserName;
    public String userName;
    public String token;
    public String sign;
    public long dbid;
    public long userType;
}
