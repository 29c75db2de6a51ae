/*
 * Stand-in for the chat service's server, which is outside the app and can't be had here: a small
 * in-process session. The visitor side is what the SDK's ChatManager calls; the agent side is what
 * a run or a test calls. No canned replies: agent lines come only from those calls.
 */
package com.evdedex.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatServer
{
	/** What the server tells the visitor's side. */
	public interface Listener
	{
		void onConnected(boolean agentAvailable);
		void onAgentAvailabilityChanged(boolean available);
		void onChatAccepted();
		void onAgentLine(String text);
		void onAgentTyping();
		void onAdvisory(String text);
		void onChatEnded();
		void onConnectionFailed();
		void onChatNotAnswered();
	}

	private static final ChatServer instance = new ChatServer();

	private boolean agentAvailable = true;
	private Listener visitor;
	private String account, skill, ssoUrl;
	private boolean chatRequested, accepted, ended, loggedOut, visitorTyping;
	private Map<String, String> preChatAnswers;
	private final List<String> lines = new ArrayList<String>();
	private final List<String> transcriptRequests = new ArrayList<String>();
	private final Map<String, Map<String, String>> surveyAnswers = new LinkedHashMap<String, Map<String, String>>();

	public static ChatServer getInstance()
	{
		return instance;
	}

	/* Visitor side */

	/** Opens a new session and answers with the agents' availability. */
	public synchronized void connect(String account, String skill, Listener listener)
	{
		this.account = account;
		this.skill = skill;
		visitor = listener;
		ssoUrl = null;
		chatRequested = accepted = ended = loggedOut = visitorTyping = false;
		preChatAnswers = null;
		lines.clear();
		transcriptRequests.clear();
		surveyAnswers.clear();
		listener.onConnected(agentAvailable);
	}

	public synchronized void requestChat(Map<String, String> answers, String singleSignOnUrl)
	{
		chatRequested = true;
		preChatAnswers = answers;
		ssoUrl = singleSignOnUrl;
	}

	/** @return false when no agent has the chat (not accepted, or ended) */
	public synchronized boolean sendLine(String text)
	{
		if (!agentHasChat()) {
			return false;
		}
		lines.add("visitor: " + text);
		return true;
	}

	public synchronized void setVisitorTyping(boolean typing)
	{
		visitorTyping = typing;
	}

	public synchronized void requestTranscript(String email)
	{
		transcriptRequests.add(email);
	}

	public synchronized void submitSurvey(String name, Map<String, String> answers)
	{
		surveyAnswers.put(name, new LinkedHashMap<String, String>(answers));
	}

	public synchronized void logout()
	{
		loggedOut = true;
		ended = true;
	}

	/** The visitor's side closes its connection: nothing more reaches it. */
	public synchronized void disconnect()
	{
		visitor = null;
	}

	/* Agent side */

	public synchronized void setAgentAvailable(boolean available)
	{
		agentAvailable = available;
		if (visitor != null) {
			visitor.onAgentAvailabilityChanged(available);
		}
	}

	public synchronized void acceptChat()
	{
		if (visitor != null && chatRequested && !ended) {
			accepted = true;
			visitor.onChatAccepted();
		}
	}

	public synchronized void agentSays(String text)
	{
		if (agentHasChat()) {
			lines.add("agent: " + text);
			visitor.onAgentLine(text);
		}
	}

	public synchronized void agentTypes()
	{
		if (agentHasChat()) {
			visitor.onAgentTyping();
		}
	}

	public synchronized void sendAdvisory(String text)
	{
		if (visitor != null) {
			visitor.onAdvisory(text);
		}
	}

	public synchronized void agentEndsChat()
	{
		if (agentHasChat()) {
			ended = true;
			visitor.onChatEnded();
		}
	}

	public synchronized void failConnection()
	{
		if (visitor != null) {
			Listener listener = visitor;
			visitor = null;
			listener.onConnectionFailed();
		}
	}

	public synchronized void leaveUnanswered()
	{
		if (visitor != null && chatRequested && !accepted) {
			ended = true;
			visitor.onChatNotAnswered();
		}
	}

	/** True while a connected visitor's chat is accepted and not ended. */
	private boolean agentHasChat()
	{
		return visitor != null && accepted && !ended;
	}

	/* The session, as a run or a test reads it */

	public synchronized String getAccount() { return account; }
	public synchronized String getSkill() { return skill; }
	public synchronized boolean isConnected() { return visitor != null; }
	public synchronized boolean isChatRequested() { return chatRequested; }
	public synchronized Map<String, String> getPreChatAnswers() { return preChatAnswers; }
	public synchronized String getSingleSignOnUrl() { return ssoUrl; }
	public synchronized boolean isLoggedOut() { return loggedOut; }
	public synchronized boolean isVisitorTyping() { return visitorTyping; }
	public synchronized List<String> getLines() { return new ArrayList<String>(lines); }
	public synchronized List<String> getTranscriptRequests() { return new ArrayList<String>(transcriptRequests); }
	public synchronized Map<String, Map<String, String>> getSurveyAnswers() { return surveyAnswers; }
}
