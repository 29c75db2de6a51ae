/*
 * Exercises the chat screen end to end against a scripted server: start-up through loading and
 * waiting for an agent, sending with card masking, Hide and End, transcript requests, failure and
 * no-network alerts, and the phone, email and web link flows. Each test builds the state it needs
 * through ChatTestBase helpers. It then checks the shared lifecycle in StateHandler, the server's
 * record of what arrived, delegate log lines, and the views, dialogs and intents seen through
 * Robolectric shadows.
 */
package com.evdedex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.evdedex.mobile.android.service.LPMobileEndChatCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.android.internal.view.menu.MenuBuilder;
import com.evdedex.mobile.android.model.ChatEntry;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;

import org.junit.Test;

/** The chat screen as the visitor and the agent use it. */
public class ChatScreenTest extends ChatTestBase {

    private Button button(String text) {
        // Finds a chat window button by its localized label, so these tests also depend on the
        // bundled strings.
        return find(chatWindow(), Button.class, text);
    }

    private Dialog alert() {
        // Idles first so the pending dialog fragment transaction has run and the dialog exists.
        idle();
        return ((DialogFragment) fragment("ChatAlertDialog")).getDialog();
    }

    @Test
    public void startChatShowsTheLoadingScreenThenTheChatWindowAndAcceptEnablesSend() {
        openChatScreen();
        // Before the activity is post-created and visible, only the loading screen shows and
        // nothing has reached the server.
        assertEquals(ChatLifeCycle.LOADING_SCREEN, StateHandler.getChatLifecycle());
        assertNotNull(find(fragment("LoadingScreenFragment").getView(), TextView.class, "Connecting to chat"));
        assertFalse(server.isConnected());

        chat.postCreate(null).resume().visible();
        idle();
        // Once the screen is visible the chat is requested and the loading fragment is removed,
        // but Send stays off while no agent has accepted.
        assertTrue(server.isChatRequested());
        assertNull(fragment("LoadingScreenFragment"));
        assertEquals(ChatLifeCycle.WAITING_AGENT_ACCEPT, StateHandler.getChatLifecycle());
        assertFalse(button("Send").isEnabled());

        server.acceptChat();
        assertEquals(ChatLifeCycle.IN_CHAT, StateHandler.getChatLifecycle());
        // Accepting moves the chat to IN_CHAT and turns Send on in the window already shown.
        assertTrue(button("Send").isEnabled());
    }

    @Test
    public void aChatScreenClosedInTheBackgroundComesBackWithTheApp() {
        openChatScreen();
        // Stopping the chat and root activities puts the app in the background, which finishes the
        // chat screen and sets the auto-restart flag.
        chat.stop();
        root.pause().stop();
        idle();
        assertTrue(chat.get().isFinishing());
        assertTrue(StateHandler.isAutoRestartChatActivity());
        // The view manager's own attempt to resume at once, which Android may refuse in the background.
        nextStartedActivity();
        // Bringing the root activity back clears the flag and starts the chat screen again.
        root.start().resume();
        assertFalse(StateHandler.isAutoRestartChatActivity());
        assertEquals(ChatMainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheLoadingScreenEndsTheChatAndClosesTheChatScreen() {
        openChatScreen();
        // A tap anywhere on the loading screen ends the chat without connecting and starts no
        // other activity.
        click(fragment("LoadingScreenFragment").getView());
        assertTrue(chat.get().isFinishing());
        assertFalse(server.isConnected());
        assertEquals(ChatLifeCycle.CHAT_ENDED, StateHandler.getChatLifecycle());
        assertNull(nextStartedActivity());
    }

    @Test
    public void visitorTypingAndSendingReachTheAgentMaskedAndShow() {
        startAcceptedChat();
        EditText input = find(chatWindow(), EditText.class, null);
        // Typing alone reports the visitor as typing and stores the text in progress, unmasked.
        input.setText("my card 4111 1111 1111 1234");
        assertTrue(server.isVisitorTyping());
        assertEquals("my card 4111 1111 1111 1234", chatManager().getTextInProgress());

        click(button("Send"));
        // The server and the window both get the masked text, and sending clears the typing state
        // and the field.
        assertEquals("visitor: my card **** **** **** 1234", server.getLines().get(0));
        assertFalse(server.isVisitorTyping());
        assertEquals(ChatEntry.FROM_USER_MSG, chatManager().getChatHistory().get(0).getFrom());
        assertNotNull(find(chatWindow(), TextView.class, "my card **** **** **** 1234"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void withMaskingOffTheCardNumberIsSentAsTyped() throws Exception {
        // With masking switched off in the settings, the same number reaches the server unchanged.
        setting("maskCreditCard", false);
        startAcceptedChat();
        find(chatWindow(), EditText.class, null).setText("4111 1111 1111 1234");
        click(button("Send"));
        assertEquals("visitor: 4111 1111 1111 1234", server.getLines().get(0));
    }

    @Test
    public void sendingIsRefusedUntilAnAgentHasTheChat() {
        // Without an accepted chat, the text reaches neither the server, nor the history, nor the
        // window.
        startChat();
        find(chatWindow(), EditText.class, null).setText("hello");
        click(button("Send"));
        assertTrue(server.getLines().isEmpty());
        assertTrue(chatManager().getChatHistory().isEmpty());
        assertNull(find(chatWindow(), TextView.class, "hello"));
    }

    @Test
    public void hideClosesTheScreenAndShowsTheChatButtonWhileTheChatGoesOn() {
        startAcceptedChat();
        server.agentSays("hi");
        click(button("Hide"));
        assertTrue(chat.get().isFinishing());
        // The connection stays open after hiding, and the delegate is asked once to show the chat
        // button.
        assertTrue(server.isConnected());
        assertEquals(1, logCount("LPMobileDelegateAPI", "onShowChatButton"));
    }

    @Test
    public void hidingAnEmptyChatClosesTheConnection() {
        startChat();
        click(button("Hide"));
        assertTrue(chat.get().isFinishing());
        // In a chat with no lines, hiding also closes the connection and ends the chat.
        assertFalse(server.isConnected());
        assertEquals(ChatLifeCycle.CHAT_ENDED, StateHandler.getChatLifecycle());
    }

    @Test
    public void theTranscriptRequestReachesTheServerWithTheAddress() {
        startAcceptedChat();
        click(button("Email transcript"));
        // The address dialog is the latest dialog shown, and its field is found in the dialog's
        // own view tree.
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText("visitor@example.com");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("visitor@example.com", server.getTranscriptRequests().get(0));
    }

    @Test
    public void aFailedConnectionShowsTheFailedAlertAndDismissingItEndsTheChat() {
        startAcceptedChat();
        // A failed connection first shows the failed alert; only dismissing it moves the chat to
        // CHAT_FAILED and closes the screen.
        server.failConnection();
        assertEquals(ChatLifeCycle.SHOW_CHAT_FAILED_ALERT, StateHandler.getChatLifecycle());
        click(((AlertDialog) alert()).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(ChatLifeCycle.CHAT_FAILED, StateHandler.getChatLifecycle());
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void noNetworkWhenTheWindowOpensShowsTheDisconnectedAlert() {
        Context app = chatManagerContext();
        // Removing the active network before the chat starts makes the window open into the
        // disconnected alert.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startChat();
        assertEquals(ChatLifeCycle.NETWORK_DISCONNECTED, StateHandler.getChatLifecycle());
        AlertDialog dialog = (AlertDialog) alert();
        assertEquals("No connection", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(chat.get().isFinishing());
    }

    /**
     * The application context that the SDK uses for system services.
     */
    private Context chatManagerContext() {
        return EvdeDex.getContext();
    }

    private void clickLink(String line) {
        // The agent sends the line so it is linkified in the window. The test then taps its first
        // clickable span as a touch would and idles so the chosen view shows.
        server.agentSays(line);
        TextView text = find(chatWindow(), TextView.class, line);
        Spanned spanned = (Spanned) text.getText();
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
        idle();
    }

    @Test
    public void aPhoneLinkAsksThenGoOpensTheDialer() {
        startAcceptedChat();
        clickLink("call 555-123-4567");
        AlertDialog dialog = (AlertDialog) alert();
        // Linkify turned the number into a tel: link, which leads to a confirmation before
        // anything is dialled.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Call "));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent dial = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // After the positive button, the dial intent carries a tel: URI and the chat is back in
        // IN_CHAT.
        assertEquals(ChatLifeCycle.IN_CHAT, StateHandler.getChatLifecycle());
    }

    @Test
    public void anEmailLinkAsksThenGoOpensTheMailApp() {
        startAcceptedChat();
        clickLink("write to help@example.com");
        AlertDialog dialog = (AlertDialog) alert();
        // The confirmation names the linked address, and accepting it opens a view intent on the
        // mailto: URI.
        assertEquals("Write to help@example.com?", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent mail = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void endWithNoLineLogsOutAndClosesTheScreen() {
        startAcceptedChat();
        click(button("End"));
        // With no lines written, End logs out at once and reports the visitor as the one who ended
        // the chat.
        assertTrue(server.isLoggedOut());
        assertEquals(1, logCount("LPMobileDelegateAPI", "end chat by: visitor"));
        assertEquals(ChatLifeCycle.CHAT_ENDED, StateHandler.getChatLifecycle());
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void endChatSessionNoAlertTellsTheCallbackTheOutcome() throws Exception {
        final List<Boolean> outcomes = new ArrayList<Boolean>();
        LPMobileEndChatCallback callback = new LPMobileEndChatCallback() {
            public void handle(boolean success) {
                outcomes.add(success);
            }
        };
        openChatScreen();
        // This call comes before an agent accepts, and the first outcome recorded is false.
        EvdeDex.endChatSessionNoAlert(callback);
        chat.postCreate(null).resume().visible();
        idle();
        server.acceptChat();
        ConnectivityManager connectivity = (ConnectivityManager) EvdeDex.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The second call runs with no active network and also reports false; the saved network is
        // then restored for the third call, which succeeds.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EvdeDex.endChatSessionNoAlert(callback);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        EvdeDex.endChatSessionNoAlert(callback);
        assertEquals(Arrays.asList(false, false, true), outcomes);
        assertTrue(server.isLoggedOut());
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void aWebLinkOpensTheWebViewUnderTheBrandedBarAndBackReturnsToTheChat() {
        startAcceptedChat();
        clickLink("see www.example.com/help");
        assertEquals(ChatLifeCycle.SHOW_WEB_VIEW, StateHandler.getChatLifecycle());
        WebView web = find(fragment("ChatWebViewFragment").getView(), WebView.class, null);
        assertEquals("http://www.example.com/help", shadowOf(web).getLastLoadedUrl());
        // The web view shows the action bar that the chat window hides, with a custom view holding
        // the loading text.
        assertTrue(chat.get().getActionBar().isShowing());
        assertNotNull(find(chat.get().getActionBar().getCustomView(), TextView.class, "Loading..."));
        assertTrue(StateHandler.isWebViewUp());

        // Back from the web view returns to the chat window, whose lines are rebuilt from the
        // history.
        chat.get().onBackPressed();
        idle();
        assertEquals(ChatLifeCycle.IN_CHAT, StateHandler.getChatLifecycle());
        assertNotNull(fragment("ChatMainWindowFragment"));
        assertNotNull(find(chatWindow(), TextView.class, "see www.example.com/help"));
    }

    @Test
    public void theWebViewMenuOpensTheBrowserAfterTheAlertAndCopiesTheLink() {
        startAcceptedChat();
        clickLink("see www.example.com/help");
        // The menu as Android shows it; a tap on an item performs its action.
        MenuBuilder menu = (MenuBuilder) shadowOf(chat.get()).getOptionsMenu();
        // Item 1 copies the link to the clipboard at once.
        menu.performItemAction(menu.getItem(1), 0);
        ClipboardManager clipboard = (ClipboardManager) chat.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.example.com/help", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Item 0 first asks through the web alert state, then opens the browser when the positive
        // button is tapped.
        menu.performItemAction(menu.getItem(0), 0);
        AlertDialog dialog = (AlertDialog) alert();
        assertEquals(ChatLifeCycle.SHOW_WEB_ALERT, StateHandler.getChatLifecycle());
        assertEquals("Open http://www.example.com/help in the browser?", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent browser = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/help", browser.getDataString());
    }
}
