/*
 * Builds a modal alert chosen from the chat lifecycle state (session ended, network lost, chat
 * start failed, or confirmation before opening a web, phone or email link) and, when the alert
 * closes, moves the chat state on and finishes the hosting activity. onCreateDialog picks the
 * state from the saved instance, or else from the global StateHandler, and reads the link from the
 * "param" argument. showChatAlert builds either a single dismiss button or a Go/Cancel pair, and
 * onAlertClose decides between returning to the web view, showing the post-chat survey or ending
 * the chat service. onSaveInstanceState keeps the state so a recreated dialog shows the same
 * alert.
 */
package com.evdedex.mobile.android.ui.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.service.ServiceHelper;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.chat.ChatManager;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;

public class ChatAlertFragment extends DialogFragment {

    /**
     * Bundle key under which chatAlertState is stored in onSaveInstanceState and read back in
     * onCreateDialog.
     */
    private String DIALOG_STATE = "dialog_state_name";

    /**
     * Stays null until onCreateDialog resolves it; the close handlers compare against this
     * captured value rather than the live lifecycle.
     */
    StateHandler.ChatLifeCycle chatAlertState = null;
    /**
     * Link target taken from the "param" argument; it stays empty when the fragment has no
     * arguments.
     */
    String param = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //hide the action bar of the hosting activity, if it has one
        if (getActivity() != null && getActivity().getActionBar() != null) {
            getActivity().getActionBar().hide();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog alertView = null;
        
        // The saved state is read before falling back to the global lifecycle, so a recreated
        // fragment shows the alert it showed before, even if the global state has since changed.
        if (savedInstanceState != null) {
            chatAlertState = (StateHandler.ChatLifeCycle) savedInstanceState.getSerializable(DIALOG_STATE);
        }
        if (getArguments() != null) {
            param = getArguments().getString("param");
        }
        if (chatAlertState == null) {
            chatAlertState = StateHandler.getChatLifecycle();
        }
        LPMobileLog.d("<ChatAlertFragment.onCreateDialog> Start alert dialog for chat state: " + chatAlertState);

        // Marks the overlay as shown; it is cleared again in onAlertClose or after the Go button
        // launches a link.
        StateHandler.setOverlayActivityUp(true);

        switch (chatAlertState) {

            // Both end states share the same session-ended text, but only CHAT_END_ALERT can lead
            // to the post-chat survey in onAlertClose.
            case CHAT_END_ALERT:
            case CHAT_ENDED:
                LPMobileLog.d("<START CHAT ALERT DIALOG> Handle agent end chat when chat on the background");
                alertView = showChatAlert(LocalizedStringsHandler.getStringMsg("ChatAlertView.SessionEndedAlertTitleStr"), LocalizedStringsHandler.getStringMsg("ChatAlertView.SessionEndedAlertBodyStr"), LocalizedStringsHandler.getStringMsg("ChatAlertView.DismissAlertButtonStr"));
                break;

            case NETWORK_DISCONNECTED:
                LPMobileLog.d("<START CHAT ALERT DIALOG> Handle network disconnection when chat on the background");
                alertView = showChatAlert(LocalizedStringsHandler.getStringMsg("ChatAlertView.NetworkDisconnectAlertTitleStr"), LocalizedStringsHandler.getStringMsg("ChatAlertView.NetworkDisconnectAlertBodyStr"), LocalizedStringsHandler.getStringMsg("ChatAlertView.DismissAlertButtonStr"));
                break;

            case SHOW_CHAT_FAILED_ALERT:
                LPMobileLog.d("<START CHAT ALERT DIALOG> Handle chat connection failed when chat on the background");
                alertView = showChatAlert(LocalizedStringsHandler.getStringMsg("ChatAlertView.ChatErrorAlertTitleStr"), LocalizedStringsHandler.getStringMsg("ChatAlertView.ChatStartFailedAlertBodyStr"), LocalizedStringsHandler.getStringMsg("ChatAlertView.DismissAlertButtonStr"));
                break;

            case SHOW_WEB_ALERT:
                LPMobileLog.d("<START CHAT ALERT DIALOG> Handle open in browser menu alert");
                String webAlert = LocalizedStringsHandler.getStringMsg("ChatAlertView.LinkAlert");
                if (!ServiceHelper.isEmpty(webAlert)) {
                    // The "%@" placeholder in the localized text is replaced by the full link,
                    // scheme included.
                    webAlert = webAlert.replace("%@", param);
                }
                alertView = showChatAlert("", webAlert, LocalizedStringsHandler.getStringMsg("ChatAlertView.AlertGo"), LocalizedStringsHandler.getStringMsg("ChatAlertView.AlertCancel"));
                break;

            case SHOW_PHONE_ALERT:
                LPMobileLog.d("<START CHAT ALERT DIALOG> Handle phone number link click in the chat");
                String phoneAlert = LocalizedStringsHandler.getStringMsg("ChatAlertView.LinkAlertPhone");
                if (!ServiceHelper.isEmpty(phoneAlert)) {
                    // Drops the scheme before showing the number, e.g. "tel:5551234" becomes
                    // "5551234"; the email case below does the same with "mailto:".
                    String phone = param.substring("tel:".length());
                    phoneAlert = phoneAlert.replace("%@", phone);
                }
                alertView = showChatAlert("", phoneAlert, LocalizedStringsHandler.getStringMsg("ChatAlertView.AlertGoPhone"), LocalizedStringsHandler.getStringMsg("ChatAlertView.AlertCancelPhone"));
                break;

            case SHOW_EMAIL_ALERT:
                LPMobileLog.d("<START CHAT ALERT DIALOG> Handle email link click in the chat");

                String emailAlert = LocalizedStringsHandler.getStringMsg("ChatAlertView.LinkAlertEmail");
                if (!ServiceHelper.isEmpty(emailAlert)) {
                    String email = param.substring("mailto:".length());
                    emailAlert = emailAlert.replace("%@", email);
                }
                alertView = showChatAlert("", emailAlert, LocalizedStringsHandler.getStringMsg("ChatAlertView.AlertGo"), LocalizedStringsHandler.getStringMsg("ChatAlertView.AlertCancel"));

                break;

            // Unknown states build no dialog: alertView stays null, the close logic runs at once,
            // and setShowsDialog(false) keeps the fragment from trying to show a dialog.
            default:
                LPMobileLog.d("<START CHAT ALERT DIALOG> Failed to handle chat status in the chat main activity - status: " + chatAlertState);
                onAlertClose();
                super.setShowsDialog(false);
                break;

        }

        if (alertView != null) {
            alertView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onAlertClose();
                }
            });
        }

        return alertView;
    }

    /**
     * Passing null as the negative text selects the single neutral-button form below.
     */
    private Dialog showChatAlert(String title, String message, String buttonText) {
        return showChatAlert(title, message, buttonText, null);
    }

    private Dialog showChatAlert(String title, String message, String positiveButtonText, String negativeButtonText) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        // An empty negative text means a dismiss-only alert; otherwise the alert is a link
        // confirmation with Go and Cancel buttons.
        if (ServiceHelper.isEmpty(negativeButtonText)) {
            alertDialogBuilder.setNeutralButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    onAlertClose();
                }
            });
        } else {
            alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //handle Go button event in the alert
                    Intent intent = null;
                    // mailto opens with ACTION_VIEW and tel with ACTION_DIAL, which opens the
                    // dialer without placing the call; setData below replaces whatever URI a
                    // branch set, so every branch ends up targeting param.
                    if (param.startsWith("mailto:")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                    } else if (param.startsWith("tel:")) {
                        intent = new Intent(Intent.ACTION_DIAL);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("www.google.com"));
                    }

                    intent.setData(Uri.parse(param));
                    // After the link is launched, the overlay flag is cleared, the host activity
                    // finishes and the lifecycle returns to IN_CHAT.
                    getActivity().startActivity(intent);
                    StateHandler.setOverlayActivityUp(false);
                    getActivity().finish();
                    StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.IN_CHAT);

                }
            });

            alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling a web link returns to the web view; for phone and email links the
                    // lifecycle is left as it was set below.
                    if (chatAlertState == StateHandler.ChatLifeCycle.SHOW_WEB_ALERT) {
                        StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.SHOW_WEB_VIEW);
                    }
                }
            });

            // Runs while the dialog is being built, not on a click: phone and email alerts set
            // IN_CHAT before the user answers.
            if (chatAlertState != StateHandler.ChatLifeCycle.SHOW_WEB_ALERT) {
                StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.IN_CHAT);
            }
        }

        // Back or touch-outside cancellation resets the lifecycle to IN_CHAT before the shared
        // close logic.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.IN_CHAT);
                onAlertClose();
            }
        });


        return alertDialogBuilder.create();
    }

    /**
     * Called on dismiss, cancel and the neutral button; its outcome depends on chatAlertState and,
     * for a failed start, on the live global lifecycle.
     */
    private void onAlertClose() {
        LPMobileLog.d("<ChatAlertFragment.onAlertClose> dismiss the alert for type: " + chatAlertState);
        ChatManager chatManager = ChatServiceFactory.getInstance().getChatService(null).getChatManager();
        // The web link path only restores the web view state and leaves the host activity open.
        if (chatAlertState == StateHandler.ChatLifeCycle.SHOW_WEB_ALERT) {
            StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.SHOW_WEB_VIEW);
        } else {
            if (chatAlertState == StateHandler.ChatLifeCycle.CHAT_END_ALERT) {
                // The survey is shown only when it is enabled, one exists and the chat history is
                // not empty; the early return also skips finishing the activity.
                if (chatManager.isShowPostChat() && chatManager.getSurvey() != null && chatManager.getChatHistory().size() > 0) {
                    LPMobileLog.d("<ChatAlertFragment.onAlertClose> show post chat survey after dismiss the alert type: " + chatAlertState);
                    chatManager.showPostChatSurveyView(null);
                    return;
                }
                LPMobileLog.d("<ChatAlertFragment.onAlertClose> End the chat service after dismiss the alert type: " + chatAlertState);
                chatManager.endChatService();
            } else if (StateHandler.getChatLifecycle() == StateHandler.ChatLifeCycle.SHOW_CHAT_FAILED_ALERT) {
                chatManager.endChatService(StateHandler.ChatLifeCycle.CHAT_FAILED);
            } else if (StateHandler.getVisitLifeCycle() == StateHandler.VisitLifeCycle.VISIT_SUSPENDED) {
                LPMobileLog.d("Ending chat and visit in suspended state - hide tab and make sure the visit is still alive");
            }

            LPMobileLog.d("<ChatAlertFragment.onAlertClose> kill the activity after dismiss the alert type: " + chatAlertState);
            // Auto-restart is turned off first so the chat activity is not brought back after it
            // finishes.
            StateHandler.setAutoRestartChatActivity(false);
            StateHandler.setOverlayActivityUp(false);
            getActivity().finish();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LPMobileLog.d("<ChatAlertFragment.onCancel> Cancel alert dialog for chat state: " + chatAlertState);
        // A cancel reaching the fragment also runs the close logic, so closing does not depend
        // only on the dialog's own listeners.
        onAlertClose();
    }

    @Override
    public void onDestroyView() {
        LPMobileLog.d("<ChatAlertFragment.onDestroyView> Destroy alert dialog for chat state: " + chatAlertState);
        // For a retained fragment, clearing the dismiss message stops the dialog's dismiss from
        // being sent when its view is destroyed, so the alert survives recreation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the resolved state so onCreateDialog can restore the same alert after recreation.
        outState.putSerializable(DIALOG_STATE, chatAlertState);
    }
}
