/*
 * Keeps the visit's settings and chat-button handler in static fields that init() replaces
 * together. Before init the settings wrap an empty object, so their getters give empty or false
 * values, and the handler is null.
 */
package com.evdedex.mobile.android.service.visit;

import com.evdedex.mobile.android.LPMobileLog;

import org.json.JSONObject;

/**
 * The visit: the app's settings and the app's chat button.
 */
public class VisitService {

    private static AppSettings appSettings = new AppSettings(new JSONObject());

    private static TabOverlayHandler tabOverlayHandler;

    public static void init(JSONObject settings) {
        LPMobileLog.d("<VisitService.init> settings: " + settings);
        appSettings = new AppSettings(settings);
        tabOverlayHandler = new TabOverlayHandler();
    }

    public static AppSettings getAppSettings() {
        return appSettings;
    }

    /**
     * @return the chat button's handler, or null before the SDK is initialised
     */
    public static TabOverlayHandler getTabOverlayHandler() {
        return tabOverlayHandler;
    }

    /**
     * Shows or hides the app's chat button for the chat's current state.
     */
    public static void updateTabState() {
        // Before init there is no handler, and the call does nothing.
        if (tabOverlayHandler != null) {
            tabOverlayHandler.handleTab();
        }
    }
}
