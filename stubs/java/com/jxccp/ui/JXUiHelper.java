// Stand-in for the JiaXin customer-service IM SDK's UI kit (com.jxccp.ui, not served): what the
// chat screens share, the sub-organisation in use and the last known unread count of the message
// box.
package com.jxccp.ui;

public class JXUiHelper {

    private static final JXUiHelper instance = new JXUiHelper();

    private volatile String suborgId;
    private volatile int messageBoxUnreadCount;

    public static JXUiHelper getInstance() {
        return instance;
    }

    public String getSuborgId() {
        return suborgId;
    }

    public void setSuborgId(String suborgId) {
        this.suborgId = suborgId;
    }

    public int getMessageBoxUnreadCount() {
        return messageBoxUnreadCount;
    }

    public void setMessageBoxUnreadCount(int messageBoxUnreadCount) {
        this.messageBoxUnreadCount = messageBoxUnreadCount;
    }
}
