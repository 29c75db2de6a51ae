/*
 * Static, process-wide chat state, read and written by the services, the screens and the lifecycle
 * handler. It holds the chat lifecycle stage, flags for the overlay, the web view, survey
 * submission and a pending chat restart, and the unread agent line count. The visit state is not
 * stored; it is derived from whether any activity is started.
 */
package com.evdedex.mobile.android.service;

import com.evdedex.mobile.android.EvdeDex;

/**
 * The chat's state, shared by the services and the screens.
 */
public class StateHandler {

    public enum ChatLifeCycle {
        LOADING_SCREEN, NOT_IN_CHAT, PRE_CHAT_SURVEY, POST_CHAT_SURVEY, OFFLINE_SURVEY,
        CHAT_CONNECTION_ESTABLISH, WAITING_AGENT_ACCEPT, IN_CHAT, SHOW_WEB_VIEW, CHAT_ENDED,
        SHOW_CHAT_FAILED_ALERT, NETWORK_DISCONNECTED, CHAT_END_ALERT, SHOW_EMAIL_ALERT,
        SHOW_PHONE_ALERT, SHOW_WEB_ALERT, CHAT_FAILED
    }

    public enum VisitLifeCycle {
        VISIT_ACTIVE, VISIT_SUSPENDED
    }

    /**
     * Starts as NOT_IN_CHAT. These fields are volatile, so a write on one thread is seen by
     * readers on other threads without locking.
     */
    private static volatile ChatLifeCycle chatLifecycle = ChatLifeCycle.NOT_IN_CHAT;
    private static volatile boolean autoRestartChatActivity;
    private static volatile boolean overlayActivityUp;
    private static volatile boolean webViewUp;
    private static volatile boolean surveySubmitted;
    /**
     * Not volatile; it is guarded instead by the synchronized methods below, which take the class
     * lock.
     */
    private static int agentMsgCounter;

    public static ChatLifeCycle getChatLifecycle() {
        return chatLifecycle;
    }

    public static void setChatLifecycle(ChatLifeCycle state) {
        chatLifecycle = state;
    }

    /**
     * The visit is suspended while the app is in the background.
     */
    public static VisitLifeCycle getVisitLifeCycle() {
        return ApplicationLifecycleHandler.isAppForeground() ? VisitLifeCycle.VISIT_ACTIVE : VisitLifeCycle.VISIT_SUSPENDED;
    }

    /**
     * Set when the chat activity was closed in the background: it is opened again when the app
     * comes back.
     */
    public static void setAutoRestartChatActivity(boolean autoRestart) {
        autoRestartChatActivity = autoRestart;
    }

    public static boolean isAutoRestartChatActivity() {
        return autoRestartChatActivity;
    }

    public static void setOverlayActivityUp(boolean up) {
        overlayActivityUp = up;
    }

    public static boolean isOverlayActivityUp() {
        return overlayActivityUp;
    }

    public static void setWebViewUp(boolean up) {
        webViewUp = up;
    }

    public static boolean isWebViewUp() {
        return webViewUp;
    }

    public static void setSurveySubmitted(boolean submitted) {
        surveySubmitted = submitted;
    }

    public static boolean isSurveySubmitted() {
        return surveySubmitted;
    }

    /**
     * Counts an agent line that the visitor has not seen and tells the app the new count.
     */
    public static synchronized void incAgentMsgCounter() {
        agentMsgCounter++;
        // The delegate is called while the class lock is held, so each reported count matches its
        // own increment: two agent lines report 1, then 2, and after a reset the next line reports
        // 1.
        EvdeDex.getDelegate().onNewUnreadAgentMessage(agentMsgCounter);
    }

    /**
     * The visitor sees the chat again: no line is unread.
     */
    public static synchronized void resetAgentMsgCounter() {
        agentMsgCounter = 0;
    }
}
