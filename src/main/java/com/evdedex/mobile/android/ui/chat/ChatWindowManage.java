/*
 * Builds and owns the visitor's chat window and routes chat events from ChatManager to the window,
 * to notifications or to state changes. The constructor registers itself with the ChatManager,
 * which then calls back through setSocketState, addNewAgentLine, onSessionEnd,
 * showAgentTypingStarted and the other public methods. beginSession creates a MainChatWindow
 * inside a RelativeLayout wrapper the first time and brings the existing wrapper forward on later
 * calls; removeSupportUI drops the wrapper and finishes the activity. Most handlers choose their
 * action from shared StateHandler and ApplicationLifecycleHandler state: foreground, background or
 * destroyed, whether the web view or overlay activity is up, and the chat lifecycle. They often
 * set a new lifecycle and hand off to ChatViewManager.showViewForState.
 */
package com.evdedex.mobile.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.EvdeDex;
import com.evdedex.mobile.android.model.ChatEntry;
import com.evdedex.mobile.android.networking.NetworkConnectionHandler;
import com.evdedex.mobile.android.service.ApplicationLifecycleHandler;
import com.evdedex.mobile.android.service.LPMobileEndChatCallback;
import com.evdedex.mobile.android.service.ServiceHelper;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.service.chat.ChatManager;
import com.evdedex.mobile.android.service.chat.ChatService;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;
import com.evdedex.mobile.android.service.visit.VisitService;

import java.util.List;

/**
 * Describe a manager to windows
 */
public class ChatWindowManage {

    /**
     * Used to build views and toasts, and finished by removeSupportUI and by several end-of-chat
     * and background paths.
     */
    private Activity activity;

    /**
     * Application context, passed to the chat window together with the activity.
     */
    private Context context;

    private ChatManager chatManager;

    /**
     * Holds the chat window last created. Most uses check instanceof MainChatWindow, which is also
     * false while it is still null before the first beginSession.
     */
    private View activeSupportView;

    /**
     * Set to true by sendVisitorTyping and back to false after each successful send.
     */
    private volatile boolean isTyping;

    /**
     * Read once in the constructor, so a settings change after construction is not picked up.
     */
    private boolean shouldMaskCredit = false;

    /**
     * A non-null supportUIWrapper means a window was built and has not yet been removed.
     */
    private RelativeLayout layout, supportUIWrapper;

    private ScreenSharingAnimation screenSharingAnimation;

    public ChatWindowManage(Activity activity, ChatManager chatManager) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.chatManager = chatManager;
        // Registering lets ChatManager call back into this instance's UI methods.
        this.chatManager.registerWindowManager(this);
        shouldMaskCredit = VisitService.getAppSettings().shouldMaskCredit();
    }

    /**
     * Show UI available to support from the chat.<br/>
     * MUST use this method to get the view to be used for the support UI.
     *
     * @return the view representing the main support UI
     */

    private View showSupportUI() {
        LPMobileLog.d("ChatWindowManage show support UI; wrapper=" + supportUIWrapper);
        View supportUI = null;

        // The offline check comes first: no window is built, the state becomes
        // NETWORK_DISCONNECTED, showViewForState shows the alert, and null is returned.
        if (!NetworkConnectionHandler.getInstance().isOnline()) {
            LPMobileLog.d("<ChatWindowManage.showSupportUI> Network connection is offline - show failed connection alert");
            StateHandler.setChatLifecycle(ChatLifeCycle.NETWORK_DISCONNECTED);
            ChatViewManager.showViewForState();
        } else if (supportUIWrapper != null) {
            supportUIWrapper.bringToFront();
            ((MainChatWindow) activeSupportView).resizeChatScreen();
        } else {
            ServiceHelper.reportOnEvent("chatWindowShow");
            try {

                // The anonymous subclass routes the window's actions back to this manager and to
                // the ChatManager.
                MainChatWindow chatWindow = new MainChatWindow(ChatWindowManage.this, activity, context) {

                    @Override
                    protected void endSession() {
                        endSession(null);
                    }

                    @Override
                    protected void endSession(LPMobileEndChatCallback callback) {
                        LPMobileLog.d("In MainChatWindow - Start end chat session process");
                        chatManager.setTextInProgress("");
                        // The post-chat survey is shown only if it is enabled, a survey exists and
                        // the history holds at least one entry. Otherwise logout is sent and the
                        // window removed, which also finishes the activity. The callback is passed
                        // on in both cases.
                        if (chatManager.isShowPostChat() && chatManager.getSurvey() != null &&
                                getChatHistory().size() > 0) {
                            chatManager.showPostChatSurveyView(callback);
                        } else {
                            chatManager.sendLogout(callback);
                            removeSupportUI();
                        }
                        LPMobileLog.d("In MainChatWindow - End chat session process");

                    }

                    @Override
                    public void hideChat() {
                        LPMobileLog.d("In MainChatWindow - hide chat");
                        removeSupportUI();
                        // In case we already end the chat session and did not open an alert and the client hide the chat screen,
                        // close chat connection
                        if (getChatHistory().size() == 0 &&
                                StateHandler.getChatLifecycle() != ChatLifeCycle.CHAT_ENDED &&
                                !EvdeDex.chatInProgress()) {
                            LPMobileLog.d("On hideChat - chat history is empty, close chat connection");
                            // Ends only the chat service; the window was already removed above.
                            chatManager.endChatService();
                        }
                    }

                    @Override
                    protected boolean sendText(String text) {
                        return sendVisitorText(text);
                    }

                    @Override
                    protected void visitorTyping() {
                        sendVisitorTyping();
                    }

                    @Override
                    protected void sendEmailChatRequest(String email) {
                        LPMobileLog.d("In MainChatWindow - send transcript request with email: " + email);
                        chatManager.sendEmailChatRequest(email);
                    }

                };

                chatWindow.setPadding(0, 0, 0, 0);
                Display display = activity.getWindowManager().getDefaultDisplay();
                supportUIWrapper = new RelativeLayout(activity);
                // The chat window fills the wrapper, while the wrapper itself gets the display's
                // width in pixels and the full parent height.
                LayoutParams chatWindowLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
                supportUIWrapper.addView(chatWindow, chatWindowLayoutParams);
                // A null layout transition turns off animated layout changes on both the wrapper
                // and the window.
                supportUIWrapper.setLayoutTransition(null);
                chatWindow.setLayoutTransition(null);
                activeSupportView = chatWindow;
                LPMobileLog.d("Showing supportUI wrapper");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth(),
                        LayoutParams.FILL_PARENT);
                supportUIWrapper.setLayoutParams(params);
                supportUI = supportUIWrapper;
            } catch (Exception e) {
                LPMobileLog.e("Failed to open chat window");
                LPMobileLog.e(e);
                StateHandler.setChatLifecycle(ChatLifeCycle.SHOW_CHAT_FAILED_ALERT);
                chatManager.showChatEndAlertView();
            }
        }

        return supportUI;
    }

    /**
     * Remove / close the current opened support UI.
     */
    protected void removeSupportUI() {
        // The wrapper is hidden only while it is attached. Clearing the field makes
        // isChatWindowShow false and lets the next showSupportUI build a new window.
        if (supportUIWrapper != null) {
            ServiceHelper.reportOnEvent("chatWindowHide");
            if (supportUIWrapper.getParent() != null) {
                supportUIWrapper.setVisibility(View.INVISIBLE);
            }
            supportUIWrapper = null;
        }
        LPMobileLog.i("<CHAT SERVICE> Close chat window UI - chat history contains " +
                chatManager.getChatHistory().size() +
                " messages");

        // Both flags are cleared before finishing so the activity is not restarted automatically.
        StateHandler.setOverlayActivityUp(false);

        StateHandler.setAutoRestartChatActivity(false);
        // Kill current activity
        activity.finish();
    }

    /**
     * Send the visitor's text (credit card numbers masked if configured) and show it in the chat window.
     *
     * @param text the visitor's message
     * @return true if the message was sent
     */
    protected boolean sendVisitorText(String text) {
        // The masked text, not the original, is both sent and shown in the window. Each successful
        // send is followed by a stop-typing notice; on failure nothing is shown and false is
        // returned.
        boolean sentSuccesfully = false;
        if (shouldMaskCredit) {
            text = UIHelper.maskCreditCard(text);
        }
        if (chatManager.sendChatMessage(text)) {
            chatManager.sendStopTyping();
            isTyping = false;
            if (activeSupportView instanceof MainChatWindow) {
                ChatEntry chatEntry = new ChatEntry(text, ChatEntry.FROM_USER_MSG);
                ((MainChatWindow) activeSupportView).addChatEntry(chatEntry);
            }
            sentSuccesfully = true;
        }
        return sentSuccesfully;
    }

    /**
     * Send 'is typing...' message in the active session
     */
    protected void sendVisitorTyping() {
        chatManager.sendStartTyping();
        isTyping = true;
    }

    /********************************************************************************************************************
     * Standard interfaces:
     *******************************************************************************************************************/

    /**
     * Start begin conversation between the visitor and the support.<br/>
     * Returns the support UI view, or NULL if the chat window could not be shown
     * or is already shown.
     */
    public View beginSession() {
        LPMobileLog.d("ChatWindowManage: Begin Session");
        return showSupportUI();
    }

    /**
     * Close the active support session without alert to the client
     */
    public void endChatSessionNoAlert(LPMobileEndChatCallback endChatCallback) {
        LPMobileLog.d("End chat session Without alert to the client");
        if (activeSupportView != null && activeSupportView instanceof MainChatWindow) {
            if (NetworkConnectionHandler.getInstance().isOnline()) {
                ((MainChatWindow) activeSupportView).endSession(endChatCallback);
            } else {
                LPMobileLog.d("Failed to end chat session without alert - chat was not initialized");
                endChatCallback.handle(false);
            }
        } else {
            LPMobileLog.d("Failed to end chat session without alert - chat was not initialized");
            endChatCallback.handle(false);
        }
    }

    /**
     * Used by ChatManager also
     * to communicate with UI
     */


    public void setSocketState(int state) {
        // Only codes 1 and 4 act here: 1 enables the send button when a chat window exists, and 4
        // goes to onChatConnectionFailed. Other values are ignored.
        if (state == 1 &&
                activeSupportView instanceof MainChatWindow) {
            ((MainChatWindow) activeSupportView).enableSendButton();
        }

        if (state == 4) {
            LPMobileLog.d("<ChatWindowManage.setSocketState> - set connection state to failed ");
            onChatConnectionFailed();
        }
    }

    /**
     * Will add a new line to the chat screen of the UI
     *
     * @param chatEntry containing text and type of line
     */
    public void addNewAgentLine(final ChatEntry chatEntry) {
        // During the post-chat survey, agent messages are dropped before they reach the window.
        if (StateHandler.getChatLifecycle() == ChatLifeCycle.POST_CHAT_SURVEY) {
            LPMobileLog.d("<ChatWindowManage.addNewAgentLine> Ignore income agent messages when we are in a post chat survey state");
            return;
        }

        if (activeSupportView instanceof MainChatWindow) {
            ((MainChatWindow) activeSupportView).addChatEntry(chatEntry);
        }
        // The cases are checked in order. A destroyed app gets a notification. In the foreground
        // with the web view up, the message is counted and the tab updated. In the foreground with
        // no overlay, the chat pops up or the message is counted, depending on the popup setting.
        // In the foreground with the overlay up, the message is only logged. In the background,
        // any web view is closed with the state set to IN_CHAT, and a notification is posted.
        ChatService chatService = ChatServiceFactory.getInstance().getChatService(activity);
        if (ApplicationLifecycleHandler.isApplicationDestroyed()) {
            LPMobileLog.d("Add new chat line from " + chatEntry.getFrom() + " - " + chatEntry.getText() + " (Application in destroyed)");
            chatService.createNewMsgNotification();
        } else if (ApplicationLifecycleHandler.isAppForeground() && StateHandler.isWebViewUp()) {
            StateHandler.incAgentMsgCounter();
            chatService.handleTab();
        } else if (ApplicationLifecycleHandler.isAppForeground() && !StateHandler.isOverlayActivityUp()) {
            if (VisitService.getAppSettings().isPopupChatOnNewMsg()) {
                LPMobileLog.d("Add new chat line from " + chatEntry.getFrom() + " - " + chatEntry.getText() + " (chat is suspended)");
                StateHandler.setOverlayActivityUp(true);
                chatService.resumeChatSession();
                if (ServiceHelper.isTalkBackActive()) {
                    // runOnUiThread makes sure the toast is created and shown on the main thread,
                    // whatever thread delivers the message.
                    activity.runOnUiThread(new Runnable() {

                        public void run() {
                            Toast toast =
                                    Toast.makeText(activity, "New message: " + chatEntry.getContentDescription(), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    });
                }
            } else {
                StateHandler.incAgentMsgCounter();
                chatService.handleTab();
            }
        } else if (ApplicationLifecycleHandler.isAppForeground()) {
            LPMobileLog.d("Add new chat line from " + chatEntry.getFrom() + " - " + chatEntry.getText() + " (chat is up)");
        } else if (!ApplicationLifecycleHandler.isAppForeground()) {
            LPMobileLog.d("Add new chat line from " + chatEntry.getFrom() + " - " + chatEntry.getText() + " (Application in background)");
            if (StateHandler.isWebViewUp()) {
                StateHandler.setChatLifecycle(ChatLifeCycle.IN_CHAT);
                StateHandler.setWebViewUp(false);
                activity.finish();
            }
            chatService.createNewMsgNotification();
        } else {
            LPMobileLog.d("Add new chat line from " + chatEntry.getFrom() + " - " + chatEntry.getText() + " (Application destroyed - Do Nothing)");
        }
    }

    /**
     * Handle on session end
     */
    public void onSessionEnd() {
        // The same post-chat survey guard as addNewAgentLine, here for the agent ending the chat.
        if (StateHandler.getChatLifecycle() == ChatLifeCycle.POST_CHAT_SURVEY) {
            LPMobileLog.d("<ChatWindowManage.onSessionEnd> Ignore End Chat from agent when we are in a post chat survey state");
            return;
        }

        LPMobileLog.d("Handle onSessionEnd - close chat if up before popup");
        final ChatService chatService = ChatServiceFactory.getInstance().getChatService(activity);
        // The state is set before the branches, so each showViewForState call below shows the
        // CHAT_END_ALERT dialog.
        StateHandler.setChatLifecycle(ChatLifeCycle.CHAT_END_ALERT);
        if (ApplicationLifecycleHandler.isAppForeground() && StateHandler.isWebViewUp()) {
            LPMobileLog.i("Handle onSessionEnd popup - chat window and web view up");
            ServiceHelper.reportOnEvent("chatWindowHide");
            StateHandler.setWebViewUp(false);
            StateHandler.setOverlayActivityUp(true);
            chatService.handleTab();

            ChatViewManager.showViewForState();

        } else if (ApplicationLifecycleHandler.isAppForeground() && !StateHandler.isOverlayActivityUp()) {
            LPMobileLog.i("Handle onSessionEnd popup - chat window suspended");
            StateHandler.setOverlayActivityUp(true);
            chatService.resumeChatSession();
        } else if (ApplicationLifecycleHandler.isAppForeground()) {
            LPMobileLog.i("Handle onSessionEnd popup - chat window up");
            ServiceHelper.reportOnEvent("chatWindowHide");
            ChatViewManager.showViewForState();
        } else if (!ApplicationLifecycleHandler.isAppForeground() && !ApplicationLifecycleHandler.isApplicationDestroyed()) {
            if (StateHandler.isOverlayActivityUp()) {
                ServiceHelper.reportOnEvent("chatWindowHide");
                StateHandler.setOverlayActivityUp(false);
                activity.finish();
            }
            LPMobileLog.i("Handle onSessionEnd popup - Application in background, show notification)");
            chatService.createEndChatNotification();
        } else {
            LPMobileLog.i("Handle onSessionEnd popup - Application destroyed - Do Nothing");
        }
    }

    public void onChatConnectionFailed() {
        // Three outcomes: with the window visible in the foreground, the alert is shown through
        // showViewForState; with the app destroyed, the state is reset to NOT_IN_CHAT; otherwise
        // the overlay flag is set and the session resumed.
        StateHandler.setChatLifecycle(ChatLifeCycle.SHOW_CHAT_FAILED_ALERT);
        if (isChatWindowShow() && ApplicationLifecycleHandler.isAppForeground()) {
            StateHandler.setOverlayActivityUp(true);
            LPMobileLog.d("<ChatWindowManage.onChatConnectionFailed> Handle onChatConnectionFailed popup - chat window up");
            ChatViewManager.showViewForState();
        } else if (ApplicationLifecycleHandler.isApplicationDestroyed()) {
            LPMobileLog.d("<ChatWindowManage.onChatConnectionFailed> Handle onChatConnectionFailed popup - chat window destroy");
            StateHandler.setChatLifecycle(ChatLifeCycle.NOT_IN_CHAT);
        } else {
            LPMobileLog.d("<ChatWindowManage.onChatConnectionFailed>  Handle onChatConnectionFailed popup - chat window suspended");
            ChatService chatService = ChatServiceFactory.getInstance().getChatService(activity);
            StateHandler.setOverlayActivityUp(true);
            chatService.resumeChatSession();
        }
    }

    /**
     * Will return the list containing all the ChatEntries on the screen
     *
     * @return the list of ChatEntries
     */
    public List<ChatEntry> getChatHistory() {
        // The history is owned by ChatManager, not by this window.
        return chatManager.getChatHistory();
    }
	
	/* GETTERS AND SETTERS */

    public void setTextInProgress(String text) {
        chatManager.setTextInProgress(text);
    }

    public String getTextInProgress() {
        return chatManager.getTextInProgress();
    }

    public void showAdvisory(String text) {
        if (activeSupportView instanceof MainChatWindow) {
            ((MainChatWindow) activeSupportView).showNotification(text);
        }
    }

    public void showAgentTypingStarted() {
        // The typing notice is shown only in the foreground, whereas showAdvisory above shows its
        // text regardless.
        if (activeSupportView instanceof MainChatWindow && ApplicationLifecycleHandler.isAppForeground()) {
            ((MainChatWindow) activeSupportView).showNotification(LocalizedStringsHandler
                    .getStringMsg("ChatView.AgentTypingNotificationStr"));
        }
    }

    public boolean isChatWindowShow() {
        // True only when a wrapper exists and is VISIBLE; removeSupportUI makes it false both by
        // setting INVISIBLE and by clearing the field.
        return supportUIWrapper != null && supportUIWrapper.getVisibility() == View.VISIBLE;
    }


    public ScreenSharingAnimation getScreenSharingAnimation() {
        return screenSharingAnimation;
    }
}
