/*
 * Counts created and started activities to answer, through static queries, whether the app is in
 * the foreground and whether all its activities are gone, and it remembers the last resumed
 * activity. An instance must be registered with the Application to receive callbacks, and only
 * activities created after that are counted. On each resume it also reopens the chat screen when
 * StateHandler asks for it.
 */
package com.evdedex.mobile.android.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;

/**
 * Follows the app's activities: whether the app is in the foreground, which activity is in front,
 * and whether all of them are gone. The last handler registered answers the static queries.
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private static ApplicationLifecycleHandler current;

    private int aliveActivities;
    private int startedActivities;
    private Activity foregroundActivity;

    public ApplicationLifecycleHandler() {
        current = this;
    }

    public static boolean isAppForeground() {
        // Android starts the next activity before stopping the previous one, so moving between
        // activities never drops this count to zero.
        return current != null && current.startedActivities > 0;
    }

    public static Activity getCurrentForeGroundActivity() {
        return current == null ? null : current.foregroundActivity;
    }

    public static boolean isApplicationDestroyed() {
        return current == null || current.aliveActivities == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        aliveActivities++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
        // A chat screen closed while the app was in the background comes back with the app.
        if (StateHandler.isAutoRestartChatActivity()) {
            LPMobileLog.d("<ApplicationLifecycleHandler.onActivityResumed> restart the chat activity");
            // The flag is cleared before resuming, so the chat screen's own resume does not
            // trigger the restart again.
            StateHandler.setAutoRestartChatActivity(false);
            ChatServiceFactory.getInstance().getChatService(activity).resumeChatSession();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        aliveActivities--;
        // This check is needed because the next activity may already be resumed when the old one
        // is destroyed; clearing unconditionally would lose it.
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
    }
}
