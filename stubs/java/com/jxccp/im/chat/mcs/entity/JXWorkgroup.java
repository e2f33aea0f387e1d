// Stand-in for the JiaXin customer-service IM SDK (com.jxccp, not served): a customer-service
// workgroup (skill group) the user can chat with.
package com.jxccp.im.chat.mcs.entity;

public class JXWorkgroup {

    private final String mcsId;
    private final String displayName;

    public JXWorkgroup(String mcsId, String displayName) {
        this.mcsId = mcsId;
        this.displayName = displayName;
    }

    public String getMcsId() {
        return mcsId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
