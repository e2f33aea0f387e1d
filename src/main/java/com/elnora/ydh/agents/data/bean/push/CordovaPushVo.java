package com.elnora.ydh.agents.data.bean.push;

import java.io.Serializable;

/**
 * A push message's jump target (jtype, jid), read from the message's JSON; Serializable because
 * it travels in an Intent.
 */
public class CordovaPushVo implements Serializable {

    /**
     * Either value is null when the message JSON does not set it.
     */
    private String jtype;
    private String jid;

    public String getJtype() {
        return jtype;
    }

    public String getJid() {
        return jid;
    }
}
