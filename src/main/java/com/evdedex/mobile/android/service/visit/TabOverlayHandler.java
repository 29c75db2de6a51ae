/*
 * Reads the SDK's chat-in-progress flag and the state handler's overlay flag on each call, logs
 * the outcome and tells the delegate to show or hide the button. It keeps no state, so repeated
 * calls just repeat the delegate call.
 */
package com.evdedex.mobile.android.service.visit;

import com.evdedex.mobile.android.EvdeDex;
import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.service.StateHandler;

/**
 * The app's chat button: shown while a chat goes on with its screen closed, hidden otherwise.
 */
public class TabOverlayHandler {

    public void handleTab() {
        boolean show = EvdeDex.chatInProgress() && !StateHandler.isOverlayActivityUp();
        LPMobileLog.d("<TabOverlayHandler.handleTab> show chat button: " + show);
        if (show) {
            EvdeDex.getDelegate().onShowChatButton();
        } else {
            EvdeDex.getDelegate().onHideChatButton();
        }
    }
}
