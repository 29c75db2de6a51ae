/*
 * Abstract callback set that EvdeDex, StateHandler and ChatManager invoke: enabling on init, agent
 * availability on connect, the running unread count, the end of a chat with who ended it, and the
 * single sign-on URL sent when a chat is requested.
 */
package com.evdedex.mobile.android.service;

import com.evdedex.mobile.android.LPMobileLog;

import java.util.Map;

/**
 * The callbacks through which the SDK tells the app what happens in the chat. Extend it to
 * receive them; {@link com.evdedex.mobile.android.ui.LPMobileDelegateAPIImp} is the default.
 */
public abstract class LPMobileDelegateBase {

    protected boolean agentAvailable;

    protected boolean enabled;

    public abstract void onAgentAvailabilityChanged(boolean available);

    public abstract void onEnabledChanged(boolean enabled);

    public abstract void onEnabledChanged(boolean enabled, String accountId, String skill);

    public abstract void onHideChatButton();

    public abstract void onShowChatButton();

    /**
     * byVisitor is true from ChatManager.sendLogout and false when the server ends the chat.
     */
    public abstract void onEndChat(boolean byVisitor);

    public abstract boolean shouldUseCustomActionForChatNotAnswered();

    /**
     * Called by ChatManager only after it has already ended the chat, and only when
     * shouldUseCustomActionForChatNotAnswered returned true.
     */
    public abstract void customActionForChatNotAnswered();

    public abstract void onNewUnreadAgentMessage(int counter);

    public abstract String getSingleSignOnKeyGenURL();

    /**
     * Invoked for each SDK event (e.g. the chat window shown); logs it.
     */
    public void onEvent(String eventType, Map<String, Object> data) {
        LPMobileLog.d("<LPMobileDelegateBase.onEvent> " + eventType + " " + data);
    }
}
