package com.evdedex.mobile.android.ui;

import android.util.Log;

import com.evdedex.mobile.android.service.LPMobileDelegateBase;

import java.util.Map;

/**
 * This is an example for LP mobile SDK implementation<br>
 * Developers can implement their own methods for receiving callbacks from SDK<br>
 * In order to register their own implementation of delegate methods please extend: {@link  com.evdedex.mobile.android.service.LPMobileDelegateBase}<br>
 * In the example below we printed some logs.<br>
 *  {@link com.evdedex.mobile.android.service.LPMobileDelegateBase} for more API available <br>
 */
public class LPMobileDelegateAPIImp extends LPMobileDelegateBase {


    @Override
    public void onAgentAvailabilityChanged(boolean available) {
        Log.i("LPMobileDelegateAPI", "Called onAgentAvailabilityChanged with value: " + available);
        // Stores the reported value in the inherited agentAvailable field.
        this.agentAvailable = available;

    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        Log.i("LPMobileDelegateAPI", "Called onEnabledChanged with value: " + enabled);
        this.enabled = enabled;

    }

    @Override
    public void onEnabledChanged(boolean enabled, String accountId, String skill) {
        Log.i("LPMobileDelegateAPI", "Called onEnabledChanged with value: " + enabled + " for account: " + accountId + " and skill: " + skill);

    }

    @Override
    public void onHideChatButton() {
        Log.i("LPMobileDelegateAPI", "Called onHideChatButton");

    }

    @Override
    public void onShowChatButton() {
        Log.i("LPMobileDelegateAPI", "Called onShowChatButton");
    }

    @Override
    public void onEndChat(boolean byVisitor) {
        // A false byVisitor is always logged as an end by the agent.
        Log.i("LPMobileDelegateAPI", "Called onEndChat - end chat by: " + ((byVisitor) ? "visitor" : "agent"));
    }

    /**
     * Hook to replace the default behavior when the chat is not answered.
     *
     * Return true, if you want to use your own action
     * when the chat is not answered.
     * Return false to keep the default behavior.
     *
     * @return boolean to indicate allow to use custom action
     */
    @Override
    public boolean shouldUseCustomActionForChatNotAnswered() {
        // Returning false means customActionForChatNotAnswered below is not used for unanswered
        // chats.
        return false;
    }

    /**
     * Override this method to use custom action (e.g. to re-direct user to create ticket)
     */
    @Override
    public void customActionForChatNotAnswered() {
    }


    @Override
    public void onNewUnreadAgentMessage(int counter) {
        Log.i("LPMobileDelegateAPI", "Called onNewUnreadAgentMessage - counter = " + counter);
    }

    /**
     * This call-back is invoked if a  mobile SDK event (e.g. message send) was triggered
     *
     * @param eventType String represents the event type
     * @param data      map represents event data (e.g. message content)
     */
    @Override
    public void onEvent(String eventType, Map<String, Object> data) {
        // Passes the event on so the base class handling still runs; keep this call when adding
        // handling here.
        super.onEvent(eventType, data);
    }


    @Override
    public String getSingleSignOnKeyGenURL() {
        // Returning null supplies no single sign-on key generation URL.
        return null;
    }
}
