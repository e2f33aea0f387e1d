/*
 * Immutable pair of a channel ID and a channel name, both set only by the constructor.
 */
package com.elnora.ydh.agents.data.bean;

/**
 * 渠道注册信息
 */
public class RegisterUrlVo {

    private String channelID;
    private String channelName;

    public RegisterUrlVo(String channelID, String channelName) {
        this.channelID = channelID;
        this.channelName = channelName;
    }

    public String getChannelID() {
        return channelID;
    }

    public String getChannelName() {
        return channelName;
    }
}
