/*
 * Wraps the single ChatManager and reopens the chat screen from the application context, either
 * directly on resume or through a tapped notification. Notifications go to one channel. Each kind
 * has its own id, so a new-message notification replaces the previous one instead of stacking, and
 * its text is the newest history entry.
 */
package com.evdedex.mobile.android.service.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evdedex.mobile.android.EvdeDex;
import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.visit.VisitService;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;

/**
 * The chat as the app sees it: its manager, the chat screen brought back, and the notifications
 * that reopen it.
 */
public class ChatService {

    private static final String CHANNEL_ID = "chat";
    private static final int NEW_MSG_NOTIFICATION_ID = 1, END_CHAT_NOTIFICATION_ID = 2;

    private final ChatManager chatManager = new ChatManager();

    public ChatManager getChatManager() {
        return chatManager;
    }

    /**
     * Brings the chat screen back; it shows the view for the current state.
     */
    public void resumeChatSession() {
        LPMobileLog.d("<ChatService.resumeChatSession> state: " + StateHandler.getChatLifecycle());
        // A non-activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK, which
        // chatIntent adds.
        EvdeDex.getContext().startActivity(chatIntent());
    }

    public void createNewMsgNotification() {
        // Expects at least one history entry; on an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        notify(NEW_MSG_NOTIFICATION_ID, LocalizedStringsHandler.getStringMsg("ChatView.NewMessageNotificationStr"),
                chatManager.getChatHistory().get(chatManager.getChatHistory().size() - 1).getText());
    }

    public void createEndChatNotification() {
        notify(END_CHAT_NOTIFICATION_ID, LocalizedStringsHandler.getStringMsg("ChatAlertView.SessionEndedAlertTitleStr"),
                LocalizedStringsHandler.getStringMsg("ChatAlertView.SessionEndedAlertBodyStr"));
    }

    public void handleTab() {
        VisitService.updateTabState();
    }

    private Intent chatIntent() {
        return new Intent(EvdeDex.getContext(), ChatMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @SuppressWarnings("deprecation")
    private void notify(int id, String title, String text) {
        Context context = EvdeDex.getContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // From API 26 a notification needs a channel. Creating a channel that already exists does
        // not add a second one, so repeating this on every call keeps a single channel.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        // The notification id doubles as the request code, so the two notification kinds hold
        // separate pending intents; FLAG_IMMUTABLE is required from API 31.
        PendingIntent reopenChat = PendingIntent.getActivity(context, id, chatIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        notificationManager.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(reopenChat)
                .setAutoCancel(true)
                .build());
    }
}
