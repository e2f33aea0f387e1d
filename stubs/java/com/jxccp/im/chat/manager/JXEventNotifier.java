// Stand-in for the JiaXin customer-service IM SDK (com.jxccp, not served): an event handed to the
// JXEventListner instances registered with JXImManager.Message.
package com.jxccp.im.chat.manager;

public class JXEventNotifier {

    public enum Event {
        /** A message arrived in the message box. */
        MESSAGE_PUSH
    }

    private final Event event;

    public JXEventNotifier(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
