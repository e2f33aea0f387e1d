package com.elnora.ydh.agents.data.bean;

import com.elnora.ydh.agents.data.bean.base.MResponse;

import java.util.List;

/**
 * 打印模板列表
 */
public class PrintModelItemData extends MResponse<List<PrintModelItemVo>> {
}
