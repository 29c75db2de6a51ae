/*
 * Hosts the chat in a single FrameLayout made in code and leaves the fragment that fills it to
 * ChatViewManager and the shared lifecycle state in StateHandler. The chat manager is looked up
 * through the service factory on each use, not held. Closing ends the chat service, clears the
 * overlay flag and finishes, and every finish makes VisitService show or hide the app's chat
 * button again.
 */
package com.evdedex.mobile.android.ui.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.service.chat.ChatManager;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;
import com.evdedex.mobile.android.service.visit.VisitService;

/**
 * The chat screen: one container in which ChatViewManager shows the view of the chat's state.
 */
public class ChatMainActivity extends FragmentActivity {

    private static final int CONTAINER_ID = 123450;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id must be on the container before ChatViewManager is given it.
        container.setId(CONTAINER_ID);
        setContentView(container);
        // The screen is up, so the flag asking for the chat screen to be restarted when the app
        // returns is cleared.
        StateHandler.setAutoRestartChatActivity(false);
        new ChatViewManager(this, CONTAINER_ID);
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            ChatViewManager.showViewForState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visitor now sees the chat, so agent lines are no longer counted as unread.
        StateHandler.resetAgentMsgCounter();
    }

    public ChatManager getChatManager() {
        return ChatServiceFactory.getInstance().getChatService(this).getChatManager();
    }

    /**
     * Ends the chat and closes the chat screen.
     */
    public void closeActivity() {
        LPMobileLog.d("<ChatMainActivity.closeActivity> close the chat screen");
        getChatManager().endChatService();
        // Cleared before finish() because finish() calls updateTabState, which reads this flag.
        StateHandler.setOverlayActivityUp(false);
        finish();
    }

    /**
     * The visitor leaves the survey on screen without answering it.
     */
    public void cancelSurvey() {
        // This flag is shared with the survey's Submit button, so only one submission is made,
        // either with answers or with null.
        if (!StateHandler.isSurveySubmitted()) {
            StateHandler.setSurveySubmitted(true);
            getChatManager().submitSurvey(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the web view returns to the chat window instead of closing the screen.
        if (StateHandler.getChatLifecycle() == ChatLifeCycle.SHOW_WEB_VIEW) {
            StateHandler.setChatLifecycle(ChatLifeCycle.IN_CHAT);
            ChatViewManager.showViewForState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        VisitService.updateTabState();
    }
}
