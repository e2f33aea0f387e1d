package com.elnora.ydh.agents.data.bean;

import com.elnora.ydh.agents.data.bean.base.MResponse;

/**
 * A response whose data is a plain message.
 */
public class MsgResonse extends MResponse<String> {
}
