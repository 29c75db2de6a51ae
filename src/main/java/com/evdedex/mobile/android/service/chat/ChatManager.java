/*
 * Runs one chat session at a time. connect resets all per-chat state, loads the three surveys from
 * the settings and posts the server connect to the main thread. The server then drives the session
 * through the Listener callbacks, which move the StateHandler lifecycle and ask ChatViewManager to
 * show the matching view, while visitor actions call the ChatServer singleton. History, the typed
 * draft and the accepted flag are held here. The window manager it forwards to is whichever one
 * the screen last registered, and it is null until then.
 */
package com.evdedex.mobile.android.service.chat;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evdedex.mobile.android.EvdeDex;
import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.model.ChatEntry;
import com.evdedex.mobile.android.model.Survey;
import com.evdedex.mobile.android.service.LPMobileDelegateBase;
import com.evdedex.mobile.android.service.LPMobileEndChatCallback;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.service.visit.AppSettings;
import com.evdedex.mobile.android.service.visit.VisitService;
import com.evdedex.mobile.android.ui.chat.ChatViewManager;
import com.evdedex.mobile.android.ui.chat.ChatWindowManage;
import com.evdedex.server.ChatServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Speaks with the chat server for the visitor, keeps the chat's history and hands what the server
 * says to the registered chat window and to the app's delegate.
 */
public class ChatManager implements ChatServer.Listener {

    /**
     * Bound to the main looper, so the posted connect runs on the UI thread once the current
     * main-thread work has finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<ChatEntry> chatHistory = new ArrayList<ChatEntry>();

    /**
     * Null until a chat screen registers. Every server callback checks it, and connect resets it
     * so a screen from an earlier chat is not told about a new one.
     */
    private ChatWindowManage windowManager;

    private String textInProgress = "";

    private boolean chatAccepted, endedByAgent;

    private Survey preChatSurvey, postChatSurvey, offlineSurvey;

    /**
     * Set by showPostChatSurveyView and handed to sendLogout when that survey is submitted or
     * cancelled.
     */
    private LPMobileEndChatCallback postChatCallback;

    /**
     * The page listener of the survey on screen.
     */
    private ViewPager.OnPageChangeListener preChatPageListener;

    /**
     * Starts a new chat session. The server answers on the main thread, once the chat screen that
     * beginChat opened shows its loading view, unless the chat has ended by then.
     */
    public void connect() {
        final AppSettings settings = VisitService.getAppSettings();
        chatHistory.clear();
        textInProgress = "";
        windowManager = null;
        chatAccepted = endedByAgent = false;
        postChatCallback = null;
        // The surveys are re-read from the settings on every connect, so each chat starts with
        // fresh answers and page positions.
        preChatSurvey = settings.getSurvey("preChatSurvey");
        postChatSurvey = settings.getSurvey("postChatSurvey");
        offlineSurvey = settings.getSurvey("offlineSurvey");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A chat ended from the loading screen no longer connects.
                if (StateHandler.getChatLifecycle() == ChatLifeCycle.CHAT_ENDED) {
                    return;
                }
                LPMobileLog.d("<ChatManager.connect> account " + settings.getAccount() + ", skill " + settings.getSkill());
                // ChatManager.this is the listener, so every server callback lands in the methods
                // below.
                ChatServer.getInstance().connect(settings.getAccount(), settings.getSkill(), ChatManager.this);
            }
        });
    }

    public void registerWindowManager(ChatWindowManage windowManager) {
        this.windowManager = windowManager;
    }

    public ChatWindowManage getWindowManager() {
        return windowManager;
    }

    public boolean isChatAccepted() {
        return chatAccepted;
    }

    public List<ChatEntry> getChatHistory() {
        return chatHistory;
    }

    public String getTextInProgress() {
        return textInProgress;
    }

    public void setTextInProgress(String text) {
        textInProgress = text;
    }

    public boolean isShowPostChat() {
        return VisitService.getAppSettings().isShowPostChat();
    }

    /**
     * @return the survey of the current state: pre-chat, offline, or else the post-chat survey
     */
    public Survey getSurvey() {
        // Any state other than PRE_CHAT_SURVEY and OFFLINE_SURVEY, such as WAITING_AGENT_ACCEPT,
        // gives the post-chat survey.
        switch (StateHandler.getChatLifecycle()) {
            case PRE_CHAT_SURVEY:
                return preChatSurvey;
            case OFFLINE_SURVEY:
                return offlineSurvey;
            default:
                return postChatSurvey;
        }
    }

    public void setPreChatPageListener(ViewPager.OnPageChangeListener listener) {
        preChatPageListener = listener;
    }

    /* Visitor side */

    /**
     * @return false when the chat is not connected to an agent; the text is then not kept
     */
    public boolean sendChatMessage(String text) {
        // A line enters the history only after the server accepts it, so the history never shows
        // an unsent visitor line.
        if (!ChatServer.getInstance().sendLine(text)) {
            LPMobileLog.d("<ChatManager.sendChatMessage> chat not connected - message not sent");
            return false;
        }
        chatHistory.add(new ChatEntry(text, ChatEntry.FROM_USER_MSG));
        return true;
    }

    public void sendStartTyping() {
        ChatServer.getInstance().setVisitorTyping(true);
    }

    public void sendStopTyping() {
        ChatServer.getInstance().setVisitorTyping(false);
    }

    public void sendEmailChatRequest(String email) {
        ChatServer.getInstance().requestTranscript(email);
    }

    /**
     * The visitor leaves the chat: the server and the app are told, then the callback, if any.
     */
    public void sendLogout(LPMobileEndChatCallback callback) {
        LPMobileLog.d("<ChatManager.sendLogout> end chat by visitor");
        ChatServer.getInstance().logout();
        // Skipped when the agent ended the chat, because onChatEnded already told the delegate
        // with false.
        if (!endedByAgent) {
            EvdeDex.getDelegate().onEndChat(true);
        }
        // Ending the service sets CHAT_ENDED before the callback runs, so the callback sees the
        // final state.
        endChatService();
        if (callback != null) {
            callback.handle(true);
        }
    }

    public void showPostChatSurveyView(LPMobileEndChatCallback callback) {
        postChatCallback = callback;
        showViewForState(ChatLifeCycle.POST_CHAT_SURVEY);
    }

    /**
     * Submits the survey on screen with its answers, or cancels it when the answers are null: a
     * pre-chat survey then requests the chat, the others end it.
     */
    public void submitSurvey(Map<String, String> answers) {
        ChatLifeCycle state = StateHandler.getChatLifecycle();
        LPMobileLog.d("<ChatManager.submitSurvey> " + state + " answers: " + answers);
        // The survey is left whatever the outcome, so its page listener is dropped.
        preChatPageListener = null;
        if (state == ChatLifeCycle.PRE_CHAT_SURVEY && answers != null) {
            // Example: a pre-chat survey with answers requests the chat and moves to
            // WAITING_AGENT_ACCEPT. A pre-chat survey with null answers falls through to
            // endChatService and CHAT_ENDED.
            requestChat(answers);
            return;
        }
        if (answers != null) {
            // state.name() tells the server which survey the answers belong to, for example
            // "OFFLINE_SURVEY".
            ChatServer.getInstance().submitSurvey(state.name(), answers);
        }
        if (state == ChatLifeCycle.POST_CHAT_SURVEY) {
            // The post-chat path logs out, which also ends the service; the other surveys only end
            // it.
            sendLogout(postChatCallback);
        } else {
            endChatService();
        }
        // This runs last, so the view matches CHAT_ENDED, the state every path above leaves.
        ChatViewManager.showViewForState();
    }

    public void showChatEndAlertView() {
        ChatViewManager.showViewForState();
    }

    public void endChatService() {
        endChatService(ChatLifeCycle.CHAT_ENDED);
    }

    /**
     * Closes the connection to the server and leaves the chat in the given state.
     */
    public void endChatService(ChatLifeCycle state) {
        LPMobileLog.d("<ChatManager.endChatService> " + state);
        // chatAccepted is cleared with the disconnect, so chatInProgress reports false from here
        // on. The tab state is updated last, once the lifecycle already holds the new state.
        ChatServer.getInstance().disconnect();
        chatAccepted = false;
        StateHandler.setChatLifecycle(state);
        VisitService.updateTabState();
    }

    private void requestChat(Map<String, String> preChatAnswers) {
        // preChatAnswers is null when no pre-chat survey exists; the delegate's single sign-on URL
        // goes with the request.
        ChatServer.getInstance().requestChat(preChatAnswers, EvdeDex.getDelegate().getSingleSignOnKeyGenURL());
        showViewForState(ChatLifeCycle.WAITING_AGENT_ACCEPT);
    }

    private void showViewForState(ChatLifeCycle state) {
        // The state is set before the view refresh, which takes no argument and so has no other
        // way to be told the state.
        StateHandler.setChatLifecycle(state);
        ChatViewManager.showViewForState();
    }

    /* What the server says */

    @Override
    public void onConnected(boolean agentAvailable) {
        EvdeDex.getDelegate().onAgentAvailabilityChanged(agentAvailable);
        // Decision order: with no agent, the offline survey is shown, or the failed alert when
        // there is no offline survey; with an agent and a pre-chat survey, that survey is shown;
        // otherwise the chat is requested at once with no answers.
        if (!agentAvailable) {
            showViewForState(offlineSurvey != null ? ChatLifeCycle.OFFLINE_SURVEY : ChatLifeCycle.SHOW_CHAT_FAILED_ALERT);
        } else if (preChatSurvey != null) {
            showViewForState(ChatLifeCycle.PRE_CHAT_SURVEY);
        } else {
            requestChat(null);
        }
    }

    @Override
    public void onAgentAvailabilityChanged(boolean available) {
        EvdeDex.getDelegate().onAgentAvailabilityChanged(available);
    }

    @Override
    public void onChatAccepted() {
        chatAccepted = true;
        // Only the waiting state moves to IN_CHAT; any other state, such as an alert on screen, is
        // kept.
        if (StateHandler.getChatLifecycle() == ChatLifeCycle.WAITING_AGENT_ACCEPT) {
            StateHandler.setChatLifecycle(ChatLifeCycle.IN_CHAT);
        }
        if (windowManager != null) {
            windowManager.setSocketState(1);
        }
    }

    @Override
    public void onAgentLine(String text) {
        ChatEntry chatEntry = new ChatEntry(text, ChatEntry.FROM_AGENT_MSG);
        // The line enters the history whether or not a window is registered.
        chatHistory.add(chatEntry);
        if (windowManager != null) {
            windowManager.addNewAgentLine(chatEntry);
        }
    }

    @Override
    public void onAgentTyping() {
        if (windowManager != null) {
            windowManager.showAgentTypingStarted();
        }
    }

    @Override
    public void onAdvisory(String text) {
        if (windowManager != null) {
            windowManager.showAdvisory(text);
        }
    }

    @Override
    public void onChatEnded() {
        chatAccepted = false;
        // Marks the agent as the one who ended the chat, so a later sendLogout does not report
        // onEndChat again.
        endedByAgent = true;
        EvdeDex.getDelegate().onEndChat(false);
        if (windowManager != null) {
            windowManager.onSessionEnd();
        }
    }

    @Override
    public void onConnectionFailed() {
        chatAccepted = false;
        // With a window, the window handles the failure; without one, only the lifecycle moves to
        // the failed alert.
        if (windowManager != null) {
            windowManager.setSocketState(4);
        } else {
            showViewForState(ChatLifeCycle.SHOW_CHAT_FAILED_ALERT);
        }
    }

    @Override
    public void onChatNotAnswered() {
        LPMobileDelegateBase delegate = EvdeDex.getDelegate();
        if (delegate.shouldUseCustomActionForChatNotAnswered()) {
            // The chat is ended and the screen refreshed before the app's custom action runs, so
            // that action starts with CHAT_ENDED already set.
            endChatService();
            ChatViewManager.showViewForState();
            delegate.customActionForChatNotAnswered();
        } else {
            // Without a custom action, the visitor gets the failed alert and the chat is not ended
            // here.
            showViewForState(ChatLifeCycle.SHOW_CHAT_FAILED_ALERT);
        }
    }
}
