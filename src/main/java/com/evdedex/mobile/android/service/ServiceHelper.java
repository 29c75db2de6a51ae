/*
 * Stateless static helpers. The two that touch system services read the context stored by EvdeDex
 * and need EvdeDex.init first.
 */
package com.evdedex.mobile.android.service;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.evdedex.mobile.android.EvdeDex;

import java.util.HashMap;

/**
 * Small helpers shared by the SDK's services and screens.
 */
public class ServiceHelper {

    /**
     * Tells the app's delegate of an SDK event.
     */
    public static void reportOnEvent(String eventType) {
        // The delegate always receives an empty map, never null, so it can read the data without a
        // null check.
        EvdeDex.getDelegate().onEvent(eventType, new HashMap<String, Object>());
    }

    /**
     * True when a spoken-feedback service such as TalkBack explores the screen by touch.
     */
    public static boolean isTalkBackActive() {
        AccessibilityManager accessibility = (AccessibilityManager) EvdeDex.getContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both checks are needed, because the manager can be enabled by a service that does not
        // explore by touch.
        return accessibility.isEnabled() && accessibility.isTouchExplorationEnabled();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
