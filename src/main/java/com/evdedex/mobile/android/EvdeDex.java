/*
 * Static entry point the app calls into. init must run first: it stores the application context
 * that the network check, the accessibility check and the notifications read, loads the settings,
 * branding and strings, then reports chat as enabled through the delegate. beginChat then opens
 * the chat screen in its loading state and asks the single ChatManager to connect. chatInProgress
 * and endChatSessionNoAlert query or steer that same manager through ChatServiceFactory.
 */
package com.evdedex.mobile.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdedex.mobile.android.resources.LPMobileResource;
import com.evdedex.mobile.android.service.LPMobileDelegateBase;
import com.evdedex.mobile.android.service.LPMobileEndChatCallback;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.chat.BrandingHandler;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;
import com.evdedex.mobile.android.service.visit.AppSettings;
import com.evdedex.mobile.android.service.visit.VisitService;
import com.evdedex.mobile.android.ui.LPMobileDelegateAPIImp;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;
import com.evdedex.mobile.android.ui.chat.ChatWindowManage;

/**
 * The chat SDK's entry point: the app initialises it once, then begins chats.
 */
public class EvdeDex {

    /**
     * Null until init runs. It holds the application context rather than the activity, so this
     * static field does not keep a finished activity alive.
     */
    private static Context context;

    /**
     * The app's delegate; the app registers none, so it is the SDK's default.
     */
    private static LPMobileDelegateBase delegate = new LPMobileDelegateAPIImp();

    /**
     * Loads the settings, the branding and the strings, and tells the app that chat is enabled.
     */
    public static void init(Activity activity) {
        LPMobileLog.d("<EvdeDex.init> init with activity " + activity);
        context = activity.getApplicationContext();
        // The settings are loaded before setChatEnabled below, which reads the account and skill
        // from them; a missing settings.json still yields an empty object here.
        VisitService.init(LPMobileResource.readJson("settings.json"));
        BrandingHandler.load();
        LocalizedStringsHandler.load();
        setChatEnabled();
    }

    /**
     * Opens the chat screen on its loading view and connects the chat service.
     */
    public static void beginChat(Activity activity) {
        LPMobileLog.d("<EvdeDex.beginChat> begin chat");
        // The state is set before the screen starts, so the new chat screen opens on its loading
        // view; connect then posts its server call to the main thread.
        StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.LOADING_SCREEN);
        activity.startActivity(new Intent(activity, ChatMainActivity.class));
        ChatServiceFactory.getInstance().getChatService(activity).getChatManager().connect();
    }

    /**
     * @return true while an agent has the chat
     */
    public static boolean chatInProgress() {
        // Passes null because the factory hands back the same service for any activity; the first
        // call anywhere creates it.
        return ChatServiceFactory.getInstance().getChatService(null).getChatManager().isChatAccepted();
    }

    /**
     * Ends the chat on screen without an alert, through its window manager; the callback hears
     * false when no chat window is registered.
     */
    public static void endChatSessionNoAlert(LPMobileEndChatCallback callback) {
        LPMobileLog.d("<EvdeDex.endChatSessionNoAlert> end chat without alert");
        ChatWindowManage windowManager = ChatServiceFactory.getInstance().getChatService(null).getChatManager().getWindowManager();
        if (windowManager != null) {
            windowManager.endChatSessionNoAlert(callback);
        } else {
            // The window manager is null before a chat screen registers and again after connect
            // resets it.
            callback.handle(false);
        }
    }

    /**
     * Tells the app's delegate that chat is enabled, for the account and skill of the settings.
     */
    public static void setChatEnabled() {
        AppSettings settings = VisitService.getAppSettings();
        delegate.onEnabledChanged(true);
        delegate.onEnabledChanged(true, settings.getAccount(), settings.getSkill());
    }

    public static LPMobileDelegateBase getDelegate() {
        return delegate;
    }

    public static Context getContext() {
        return context;
    }
}
