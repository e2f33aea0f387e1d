package com.elnora.ydh.agents.utils.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线
 */
public class BusFactory {

    private BusFactory() {
    }

    /**
     * The app's one bus: every screen registers with and posts to the same instance.
     */
    public static EventBus getEventBus() {
        // getDefault is a process-wide instance, created on first call.
        return EventBus.getDefault();
    }
}
