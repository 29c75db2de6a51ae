/*
 * Immutable chat line that pairs its text with a sender code, where FROM_USER_MSG marks the
 * visitor.
 */
package com.evdedex.mobile.android.model;

/**
 * One line of the chat: its text and who wrote it.
 */
public class ChatEntry {

    public static final int FROM_USER_MSG = 0;
    public static final int FROM_AGENT_MSG = 1;

    private final String text;
    private final int from;

    public ChatEntry(String text, int from) {
        this.text = text;
        this.from = from;
    }

    public int getFrom() {
        return from;
    }

    public String getText() {
        return text;
    }

    /**
     * The line as it is read out to an accessibility service: who wrote it, then the text.
     */
    public String getContentDescription() {
        // Any code other than FROM_USER_MSG reads as the agent; for example, new ChatEntry("Hi",
        // FROM_AGENT_MSG) gives "Agent: Hi".
        return (from == FROM_USER_MSG ? "You: " : "Agent: ") + text;
    }
}
