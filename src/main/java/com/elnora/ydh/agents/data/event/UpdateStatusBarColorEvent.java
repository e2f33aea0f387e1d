package com.elnora.ydh.agents.data.event;

import com.elnora.ydh.agents.utils.event.IEvent;

/**
 * The stored status bar colours changed; listeners repaint from the preferences.
 */
public class UpdateStatusBarColorEvent implements IEvent {
}
