/*
 * Immutable holder of groupType and subDbid, two strings fixed at construction.
 */
package com.elnora.ydh.agents.data.bean;

/**
 * 店铺信息
 */
public class StoreInfoVo {

    private String groupType;
    private String subDbid;

    public StoreInfoVo(String groupType, String subDbid) {
        this.groupType = groupType;
        this.subDbid = subDbid;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getSubDbid() {
        return subDbid;
    }
}
