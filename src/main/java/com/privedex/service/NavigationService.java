package com.privedex.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service through which the bar's back, recents, notifications, quick settings
 * and power actions are performed. It is reachable while the system keeps it connected.
 */
public class NavigationService extends AccessibilityService {

    public static NavigationService navigationService;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        navigationService = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        navigationService = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
