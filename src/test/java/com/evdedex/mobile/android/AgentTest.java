/*
 * Drives the chat through a scripted server and checks where each agent event lands: in the open
 * window, as a reopened screen, as an unread count with the chat button, or as a system
 * notification while the app is in the background. Results are read from the chat history, the
 * view tree, the shared lifecycle state, delegate log lines and Robolectric shadows.
 */
package com.evdedex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.evdedex.mobile.android.model.ChatEntry;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** What the agent says and does reaches the visitor, wherever the app is. */
public class AgentTest extends ChatTestBase {

    private void hideChat() {
        // Hides the chat screen with its own Hide button, as the visitor would.
        click(find(chatWindow(), android.widget.Button.class, "Hide"));
    }

    private void sendAppToBackground() {
        // Both the chat screen and the root activity are paused and stopped, so no activity of the
        // app is in the foreground.
        chat.pause().stop();
        root.pause().stop();
    }

    private int notifications() {
        return shadowOf((NotificationManager) EvdeDex.getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    @Test
    public void anAgentLineIsKeptAndShownInTheOpenWindow() {
        startAcceptedChat();
        server.agentSays("How can I help?");
        ChatEntry entry = chatManager().getChatHistory().get(0);
        assertEquals(ChatEntry.FROM_AGENT_MSG, entry.getFrom());
        TextView line = find(chatWindow(), TextView.class, "How can I help?");
        assertEquals("Agent: How can I help?", line.getContentDescription());
        // With the window open the line counts as read, so the delegate is not told of an unread
        // message.
        assertEquals(0, logCount("LPMobileDelegateAPI", "onNewUnreadAgentMessage"));
    }

    @Test
    public void anAgentLineReopensTheHiddenChatScreenWithATalkBackToast() {
        startAcceptedChat();
        server.agentSays("first");
        hideChat();
        AccessibilityManager accessibility = (AccessibilityManager) EvdeDex.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Accessibility with touch exploration is turned on before the second line, the case in
        // which the line is announced by a toast.
        shadowOf(accessibility).setEnabled(true);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        server.agentSays("second");
        // Lets the posted activity start run before it is read.
        idle();
        assertEquals(ChatMainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("New message: Agent: second", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPopupAnAgentLineCountsAsUnreadAndShowsTheChatButton() throws Exception {
        setting("popupChatOnNewMsg", false);
        startAcceptedChat();
        server.agentSays("first");
        hideChat();
        server.agentSays("second");
        server.agentSays("third");
        // Two lines arrived while the screen was hidden, so the counter reaches 2 exactly once;
        // the first line was read in the open window.
        assertEquals(1, logCount("LPMobileDelegateAPI", "counter = 2"));
        assertTrue(logCount("LPMobileDelegateAPI", "onShowChatButton") >= 2);
        assertNull(nextStartedActivity());
    }

    @Test
    public void anAgentLineInTheBackgroundPostsANotification() {
        startAcceptedChat();
        sendAppToBackground();
        server.agentSays("are you there?");
        assertEquals(1, notifications());
        // The line is still kept in the history while the app is away.
        assertEquals(1, chatManager().getChatHistory().size());
    }

    @Test
    public void typingAndAdvisoriesSlideThroughTheTopBarWhichReturnsToTheLogo() {
        startAcceptedChat();
        server.agentTypes();
        // One second lets the typing text slide into the bar, and five more let it slide out
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView typing = find(chatWindow(), TextView.class, "Agent is typing...");
        assertNotNull(typing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, ((View) typing.getParent()).getVisibility());
        TextView logo = find(chatWindow(), TextView.class, "Powered by ");
        // The bar keeps only the logo: the alert and the first logo are gone, not just hidden.
        assertEquals(1, ((ViewGroup) logo.getParent().getParent()).getChildCount());

        server.sendAdvisory("Transferring you");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(find(chatWindow(), TextView.class, "Transferring you"));
    }

    @Test
    public void theAgentsEndShowsTheEndAlertAndDismissingItEndsTheChat() {
        startAcceptedChat();
        server.agentEndsChat();
        // The state changes at once, while the dialog fragment appears only after the looper
        // idles.
        assertEquals(ChatLifeCycle.CHAT_END_ALERT, StateHandler.getChatLifecycle());
        assertEquals(1, logCount("LPMobileDelegateAPI", "end chat by: agent"));
        idle();
        AlertDialog alert = (AlertDialog) ((DialogFragment) fragment("ChatAlertDialog")).getDialog();
        assertEquals("Chat ended", shadowOf(alert).getTitle().toString());
        // No line was written: no post-chat survey.
        click(alert.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(ChatLifeCycle.CHAT_ENDED, StateHandler.getChatLifecycle());
        // Dismissing the alert both moves the state to ended and closes the chat screen.
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void theAgentsEndInTheBackgroundPostsANotification() {
        startAcceptedChat();
        sendAppToBackground();
        server.agentEndsChat();
        assertEquals(1, notifications());
        // In the background the screen finishes at once, while the state stays at the end alert.
        assertTrue(chat.get().isFinishing());
        assertEquals(ChatLifeCycle.CHAT_END_ALERT, StateHandler.getChatLifecycle());
    }
}
