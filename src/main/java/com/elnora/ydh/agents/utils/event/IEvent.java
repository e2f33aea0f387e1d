package com.elnora.ydh.agents.utils.event;

/**
 * 事件总线上传递的事件
 */
public interface IEvent {
}
