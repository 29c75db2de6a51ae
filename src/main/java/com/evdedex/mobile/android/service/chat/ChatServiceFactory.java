/*
 * Lazily creates one ChatService for the whole process and returns that same instance from then
 * on. The service is never replaced, so state between chats is reset by ChatManager.connect, not
 * here.
 */
package com.evdedex.mobile.android.service.chat;

import android.app.Activity;

/**
 * Gives the one chat service of the app.
 */
public class ChatServiceFactory {

    private static final ChatServiceFactory instance = new ChatServiceFactory();

    private ChatService chatService;

    public static ChatServiceFactory getInstance() {
        return instance;
    }

    /**
     * @param activity the caller's activity; the service is the same for every caller, so it may
     *                 be null
     * @return the service of the chat in progress
     */
    public synchronized ChatService getChatService(Activity activity) {
        // The method is synchronized, so two threads making the first call cannot create two
        // services.
        if (chatService == null) {
            chatService = new ChatService();
        }
        return chatService;
    }
}
