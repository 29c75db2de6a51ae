/*
 * Receives true from ChatManager.sendLogout and false from EvdeDex when no chat window is
 * registered.
 */
package com.evdedex.mobile.android.service;

/**
 * Told whether ending the chat succeeded.
 */
public interface LPMobileEndChatCallback {

    void handle(boolean success);
}
