package com.privedex.service;

import android.service.notification.NotificationListenerService;

/**
 * Declared so the user can grant the app notification access, which the panel needs from
 * Lollipop on.
 */
public class NotificationListener extends NotificationListenerService {
}
