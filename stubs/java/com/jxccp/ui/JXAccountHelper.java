// Stand-in for the JiaXin customer-service IM SDK's UI kit (com.jxccp.ui, not served): the helper
// that runs account tasks for the chat screens.
package com.jxccp.ui;

public class JXAccountHelper {

    private static final JXAccountHelper instance = new JXAccountHelper();

    public static JXAccountHelper getInstance() {
        return instance;
    }

    /**
     * The stand-in runs no account task of its own, so there is nothing to cancel.
     */
    public void cancelTask() {
    }
}
