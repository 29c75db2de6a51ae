/*
 * Drives the survey screens through their views. The survey fragment holds a ViewPager of question
 * pages and a SurveyUIListener bar whose Back, Next and Submit buttons are found by their text.
 * Answers go into the first EditText of a page. Results are read from the chat lifecycle state,
 * the answers and requests the chat server recorded, the delegate log, and whether the chat
 * activity is finishing. The pre-chat survey is turned on, and the offline survey turned off with
 * JSON null, through setting before the chat starts.
 */
package com.evdedex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.ui.chat.survey.SurveyUIListener;

import org.json.JSONObject;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** The pre-chat and offline surveys, and the post-chat survey after either side ends the chat. */
public class SurveyTest extends ChatTestBase {

    private View survey() {
        return fragment("SurveyFragment").getView();
    }

    private ViewPager pager() {
        return find(survey(), ViewPager.class, null);
    }

    private void clickNavigation(String text) {
        // Looks in the bar first and then for the button inside it, so a view with the same text
        // on a page cannot match.
        click(find(find(survey(), SurveyUIListener.class, null), Button.class, text));
    }

    /** Types the answer into the field of the page's first question. */
    private void answer(int page, String text) {
        // Uses the pager's child view at that index as the page.
        find(pager().getChildAt(page), EditText.class, null).setText(text);
    }

    /** Touches down and up at the view's place, through the window. */
    private void tap(View view) {
        // Finds where the view sits in the window. The +1 offsets put the touch one pixel inside
        // its top-left corner instead of on its edge.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = chat.get().getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Sends the events to the decor view, unlike performClick, so they pass through the
        // window's whole touch handling. Any view that intercepts touches over the survey takes
        // part.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        idle();
    }

    private void usePreChatSurvey() throws Exception {
        // Two pages with one question each, and a bar height of 120 that the first test checks.
        setting("preChatSurvey", new JSONObject("{\"size\": 120, \"pages\": [[\"Your name\"], [\"Your question\"]]}"));
    }

    @Test
    public void thePreChatSurveyKeepsItsAnswersAcrossPagesAndSubmitRequestsTheChat() throws Exception {
        usePreChatSurvey();
        startChat();
        assertEquals(ChatLifeCycle.PRE_CHAT_SURVEY, StateHandler.getChatLifecycle());
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(120, find(survey(), SurveyUIListener.class, null).getLayoutParams().height);
        // The survey shows before any chat request; the request only goes out on Submit.
        assertFalse(server.isChatRequested());

        answer(0, "Ann");
        clickNavigation("Next");
        assertEquals(1, pager().getCurrentItem());
        answer(1, "My bill");
        clickNavigation("Back");
        // Going Back after Next keeps the answer on the first page.
        assertEquals("Ann", find(pager().getChildAt(0), EditText.class, null).getText().toString());
        clickNavigation("Next");
        clickNavigation("Submit");

        // Map equality ignores order; the linked map only makes the expected answers read in page
        // order.
        Map<String, String> answers = new LinkedHashMap<String, String>();
        answers.put("Your name", "Ann");
        answers.put("Your question", "My bill");
        assertEquals(answers, server.getPreChatAnswers());
        assertEquals(ChatLifeCycle.WAITING_AGENT_ACCEPT, StateHandler.getChatLifecycle());
        assertNotNull(fragment("ChatMainWindowFragment"));
    }

    @Test
    public void aTapOnAQuestionCancelsThePreChatSurvey() throws Exception {
        usePreChatSurvey();
        startChat();
        // A tap on a question's label, not its field, ends the survey: no request is sent, nothing
        // is connected and the activity finishes.
        tap(find(pager(), TextView.class, "Your name"));
        assertFalse(server.isChatRequested());
        assertFalse(server.isConnected());
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void withNoAgentTheOfflineSurveyHandsItsAnswersToTheServerAndEnds() {
        server.setAgentAvailable(false);
        startChat();
        assertEquals(ChatLifeCycle.OFFLINE_SURVEY, StateHandler.getChatLifecycle());
        assertEquals(1, logCount("LPMobileDelegateAPI", "onAgentAvailabilityChanged with value: false"));
        answer(0, "Bob");
        clickNavigation("Next");
        clickNavigation("Submit");
        // The server keeps answers by survey state name first and then by question text.
        assertEquals("Bob", server.getSurveyAnswers().get("OFFLINE_SURVEY").get("Your name"));
        assertFalse(server.isChatRequested());
        assertEquals(ChatLifeCycle.CHAT_ENDED, StateHandler.getChatLifecycle());
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void withNoAgentAndNoOfflineSurveyTheChatFailedAlertShows() throws Exception {
        // Setting JSON null removes the offline survey, so an unavailable agent leads to the
        // chat-failed alert.
        setting("offlineSurvey", JSONObject.NULL);
        server.setAgentAvailable(false);
        startChat();
        assertEquals(ChatLifeCycle.SHOW_CHAT_FAILED_ALERT, StateHandler.getChatLifecycle());
        assertNotNull(fragment("ChatAlertDialog"));
    }

    @Test
    public void endAfterALineShowsThePostChatSurveyWhoseSubmitLogsOutAndCloses() {
        startAcceptedChat();
        // The agent sends a line before End, as the test names say, and End then leads to the
        // post-chat survey.
        server.agentSays("Anything else?");
        click(find(chatWindow(), Button.class, "End"));
        assertEquals(ChatLifeCycle.POST_CHAT_SURVEY, StateHandler.getChatLifecycle());
        // Logout waits until the post-chat survey is submitted.
        assertFalse(server.isLoggedOut());

        answer(0, "5");
        clickNavigation("Submit");
        assertEquals("5", server.getSurveyAnswers().get("POST_CHAT_SURVEY").get("How would you rate this chat?"));
        assertTrue(server.isLoggedOut());
        assertEquals(1, logCount("LPMobileDelegateAPI", "end chat by: visitor"));
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void dismissingTheAgentsEndAlertAfterALineShowsThePostChatSurvey() {
        startAcceptedChat();
        server.agentSays("Bye");
        server.agentEndsChat();
        idle();
        // The alert fragment is a DialogFragment that holds an AlertDialog; clicking its neutral
        // button dismisses it.
        click(((AlertDialog) ((DialogFragment) fragment("ChatAlertDialog")).getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(ChatLifeCycle.POST_CHAT_SURVEY, StateHandler.getChatLifecycle());
        assertNotNull(survey());
        clickNavigation("Submit");
        // The agent ended the chat: the app heard that once, not a visitor's end too.
        assertEquals(0, logCount("LPMobileDelegateAPI", "end chat by: visitor"));
        assertTrue(chat.get().isFinishing());
    }
}
