/*
 * Parses one survey's JSON into pages of question strings, then serves as that survey's mutable
 * state while it is on screen: the answers keyed by question text and the index of the page shown.
 * ChatManager builds one per survey kind on each connect and picks the active one by chat state.
 */
package com.evdedex.mobile.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One survey (pre-chat, post-chat or offline) as the settings give it: its pages of questions,
 * the answers given so far and the page shown.
 */
public class Survey {

    private final List<List<String>> pages = new ArrayList<List<String>>();
    private final Map<String, String> answers = new LinkedHashMap<String, String>();
    private final int size;
    private int pagePosition;

    /**
     * @param json {"size": height of the navigation view in px, "pages": [[question, ...], ...]}
     */
    public Survey(JSONObject json) {
        // A missing "size" gives 150. A missing "pages" gives zero pages, and a page entry that is
        // not an array becomes an empty page. Example: {"pages":[["Name?","Email?"],["Topic?"]]}
        // gives two pages and size 150.
        size = json.optInt("size", 150);
        JSONArray jsonPages = json.optJSONArray("pages");
        for (int p = 0; jsonPages != null && p < jsonPages.length(); p++) {
            JSONArray jsonQuestions = jsonPages.optJSONArray(p);
            List<String> questions = new ArrayList<String>();
            for (int q = 0; jsonQuestions != null && q < jsonQuestions.length(); q++) {
                questions.add(jsonQuestions.optString(q));
            }
            pages.add(questions);
        }
    }

    /**
     * @return the height in px of the survey's navigation view
     */
    public int getSize() {
        return size;
    }

    public int getPageCount() {
        return pages.size();
    }

    public List<String> getQuestions(int page) {
        // Throws IndexOutOfBoundsException for a page outside 0 to getPageCount() - 1.
        return pages.get(page);
    }

    public String getAnswer(String question) {
        String answer = answers.get(question);
        return answer == null ? "" : answer;
    }

    public void setAnswer(String question, String answer) {
        // The LinkedHashMap keeps first-insertion order, so answering a question again replaces
        // its value without moving it.
        answers.put(question, answer);
    }

    /**
     * @return the answers given, by question
     */
    public Map<String, String> getAnswers() {
        // This is the live map, so changes made by the caller change the survey.
        return answers;
    }

    public int getPagePosition() {
        return pagePosition;
    }

    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }
}
