package com.elnora.ydh.agents.data.event;

import com.elnora.ydh.agents.utils.event.IEvent;

/**
 * Asks the screens that listen for it to close.
 */
public class FinishActivityEvent implements IEvent {
}
