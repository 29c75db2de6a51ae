/*
 * Turns the chat lifecycle state held by StateHandler into fragment changes inside one container
 * view of one activity. The constructor stores the activity and container id in static fields, so
 * it must run before the static showViewForState is called, and a later construction changes the
 * target for every caller. Callers set the lifecycle first and then call showViewForState. It adds
 * or replaces the loading, survey, main chat or web view fragment, shows an alert dialog, or
 * finishes the activity. When the activity cannot host fragments, it asks the chat service to
 * resume the session instead, unless the chat has ended.
 */
package com.evdedex.mobile.android.ui.chat;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.service.ApplicationLifecycleHandler;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.chat.ChatService;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;
import com.evdedex.mobile.android.service.visit.VisitService;
import com.evdedex.mobile.android.ui.chat.survey.MainSurveyFragment;

public class ChatViewManager {

    /**
     * Shared by every call of showViewForState and set only by the constructor.
     */
    private static FragmentActivity activity;
    /**
     * Id of the container view that fragments are added to or replace; it stays -1 until the
     * constructor runs.
     */
    private static int lastViewId = -1;

    /**
     * The tags let a later call find the fragment an earlier call placed, so old instances can be
     * removed or a second copy skipped.
     */
    private static final String loadingScreenFragmentTag = "LoadingScreenFragment";
    private static final String surveyFragmentTag = "SurveyFragment";
    private static final String ChatAlertFragmentTag = "ChatAlertDialog";
    private static final String chatMainWindowFragmentTag = "ChatMainWindowFragment";

    /**
     * Initial constructor
     *
     * @param activity
     */
    public ChatViewManager(FragmentActivity activity, int viewId) {
        // These are static fields, so this instance's activity and container become the target of
        // all static calls.
        this.activity = activity;
        this.lastViewId = viewId;
    }

    /**
     * Will get the view that needs to be shown and replace
     * whatever view was originally sent for the given state
     *
     * @param params information to be passed to webpage or alerts
     * @return always null
     */
    public static View showViewForState(String... params) {
        LPMobileLog.d("<ChatViewManager.showViewForState> chat state: " + StateHandler.getChatLifecycle());

        // In the background the activity is finished and flagged to restart on resume. Because
        // finish marks the activity as finishing, the isFinishing check below then skips all
        // fragment work, and the resume branch at the end runs for any state other than
        // CHAT_ENDED.
        if (!ApplicationLifecycleHandler.isAppForeground()) {
            LPMobileLog.d("<ChatViewManager.showViewForState> Application is on the background - kill the activity and show the view when the app is resume");
            StateHandler.setAutoRestartChatActivity(true);
            activity.finish();
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        if (fragmentManager != null && !activity.isFinishing()) {
            switch (StateHandler.getChatLifecycle()) {
                // Both states add a new loading fragment on top of the container's content rather
                // than replacing it.
                case LOADING_SCREEN:
                case NOT_IN_CHAT:

                    Fragment fragment = new LoadingScreenFragment();

                    fragmentManager.beginTransaction().add(lastViewId, fragment, loadingScreenFragmentTag).commit();
                    break;
                // The three survey states share one fragment. The loading fragment and any earlier
                // survey fragment are removed before the new survey replaces the container
                // content, so only one instance carries the survey tag.
                case PRE_CHAT_SURVEY:
                case POST_CHAT_SURVEY:
                case OFFLINE_SURVEY:

                    Fragment loadingFragment = fragmentManager.findFragmentByTag(loadingScreenFragmentTag);
                    if (loadingFragment != null) {
                        fragmentManager.beginTransaction().remove(loadingFragment).commit();
                        LPMobileLog.d("<ChatViewManager.showViewForState>loadingFragment, Remove old instance");
                    }

                    Fragment mainSurveyFragment = fragmentManager.findFragmentByTag(surveyFragmentTag);
                    if (mainSurveyFragment != null) {
                        fragmentManager.beginTransaction().remove(mainSurveyFragment).commit();
                        LPMobileLog.d("<ChatViewManager.showViewForState>MainSurveyFragment, Remove old instance");
                    }

                    Fragment newFragment = new MainSurveyFragment();
                    LPMobileLog.d("<ChatViewManager.showViewForState>MainSurveyFragment, beginTransaction mainSurveyFragment");
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            .replace(lastViewId, newFragment, surveyFragmentTag)
                            .commit();
                    break;

                // Any of these three states removes the loading screen. The main chat fragment is
                // created only when none is tagged yet, and an open alert is dismissed just before
                // it appears. commitAllowingStateLoss lets the commit go through after the
                // activity has saved its state, but the change is lost if the activity is later
                // restored.
                case CHAT_CONNECTION_ESTABLISH:
                case WAITING_AGENT_ACCEPT:
                case IN_CHAT:

                    Fragment oldLoadingFragment = fragmentManager.findFragmentByTag(loadingScreenFragmentTag);
                    if (oldLoadingFragment != null) {
                        fragmentManager.beginTransaction().remove(oldLoadingFragment).commit();
                        LPMobileLog.d("<ChatViewManager.showViewForState>loadingFragment, Remove old instance");
                    }

                    if (fragmentManager.findFragmentByTag(chatMainWindowFragmentTag) == null) {
                        DialogFragment chatAlertDialog = (DialogFragment) fragmentManager.findFragmentByTag(ChatAlertFragmentTag);
                        if (chatAlertDialog != null) {
                            chatAlertDialog.dismiss();
                        }
                        Fragment chatMainWindow = new ChatMainFragment();
                        fragmentManager.beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(lastViewId, chatMainWindow, chatMainWindowFragmentTag)
                                .commitAllowingStateLoss();
                    }

                    break;

                // When given, the first string param becomes the web view fragment's "param"
                // argument. If a web view fragment is already present, nothing changes, including
                // its argument.
                case SHOW_WEB_VIEW:
                    if (fragmentManager.findFragmentByTag("ChatWebViewFragment") == null) {
                        Fragment webViewFragment = new WebViewFragment();
                        if (params.length > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("param", params[0]);
                            webViewFragment.setArguments(bundle);
                        }
                        fragmentManager.beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                .replace(lastViewId, webViewFragment, "ChatWebViewFragment")
                                .commitAllowingStateLoss();
                    }

                    break;

                // The overlay and auto-restart flags are both cleared before finishing, so the
                // activity is not brought back on resume.
                case CHAT_ENDED:

                    StateHandler.setOverlayActivityUp(false);
                    StateHandler.setAutoRestartChatActivity(false);

                    // Kill current activity
                    activity.finish();
                    break;

                // Each alert state dismisses any open alert dialog and shows a new one. The
                // overlay flag is marked up, and params[0], when present, becomes the dialog's
                // "param" argument.
                case SHOW_CHAT_FAILED_ALERT:
                case NETWORK_DISCONNECTED:
                case CHAT_END_ALERT:
                case SHOW_EMAIL_ALERT:
                case SHOW_PHONE_ALERT:
                case SHOW_WEB_ALERT:

                    DialogFragment chatAlertDialog = (DialogFragment) fragmentManager.findFragmentByTag(ChatAlertFragmentTag);
                    if (chatAlertDialog != null) {
                        chatAlertDialog.dismiss();
                    }
                    StateHandler.setOverlayActivityUp(true);
                    chatAlertDialog = new ChatAlertFragment();
                    if (params.length > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("param", params[0]);
                        chatAlertDialog.setArguments(bundle);
                    }
                    chatAlertDialog.show(fragmentManager, ChatAlertFragmentTag);
                    break;

                default:
                    LPMobileLog.d("<ChatViewManager> Un handle state: " + StateHandler.getChatLifecycle());
                    break;
            }

            // Runs after every state, handled or not, whenever the activity could host fragments.
            VisitService.updateTabState();

        } else if (StateHandler.getChatLifecycle() != StateHandler.ChatLifeCycle.CHAT_ENDED) {
            LPMobileLog.d("<ChatViewManager>Try to resume chat - Fragment manager is not initialized, Failed to show the view for state: " +
                    StateHandler.getChatLifecycle());
            ChatService chatService = ChatServiceFactory.getInstance().getChatService(ApplicationLifecycleHandler.getCurrentForeGroundActivity());
            if (chatService != null) {
                chatService.resumeChatSession();
            }
        }

        return null;
    }
}
