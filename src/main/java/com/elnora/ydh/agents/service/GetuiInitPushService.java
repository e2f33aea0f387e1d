package com.elnora.ydh.agents.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务，由PushManager.initialize启动
 */
public class GetuiInitPushService extends PushService {
}
