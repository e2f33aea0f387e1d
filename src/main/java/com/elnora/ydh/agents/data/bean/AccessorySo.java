package com.elnora.ydh.agents.data.bean;

import com.elnora.ydh.agents.data.bean.base.MResponse;

/**
 * 文件上传结果
 */
public class AccessorySo extends MResponse<Accessory> {
}
