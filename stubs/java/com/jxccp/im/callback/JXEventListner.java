// Stand-in for the JiaXin customer-service IM SDK (com.jxccp, not served): the listener of IM events.
package com.jxccp.im.callback;

import com.jxccp.im.chat.manager.JXEventNotifier;

public interface JXEventListner {

    void onEvent(JXEventNotifier jxEventNotifier);
}
