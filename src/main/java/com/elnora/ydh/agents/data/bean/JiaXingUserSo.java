package com.elnora.ydh.agents.data.bean;

import com.elnora.ydh.agents.data.bean.base.MResponse;

/**
 * 客服用户
 */
public class JiaXingUserSo extends MResponse<JiaXingUser> {
}
