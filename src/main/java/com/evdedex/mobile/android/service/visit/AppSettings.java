/*
 * Wraps the settings JSON given at visit start and reads each setting's key on demand, so nothing
 * is parsed or cached up front. A missing text key reads as an empty string and a missing switch
 * as false, following org.json's opt methods.
 */
package com.evdedex.mobile.android.service.visit;

import com.evdedex.mobile.android.model.Survey;

import org.json.JSONObject;

/**
 * The app's chat settings: account, skill, behaviour switches and the surveys.
 */
public class AppSettings {

    private final JSONObject settings;

    public AppSettings(JSONObject settings) {
        this.settings = settings;
    }

    public String getAccount() {
        return settings.optString("account");
    }

    public String getSkill() {
        return settings.optString("skill");
    }

    /**
     * When the key is absent this is false, so card numbers go out as typed.
     */
    public boolean shouldMaskCredit() {
        return settings.optBoolean("maskCreditCard");
    }

    public boolean isPopupChatOnNewMsg() {
        return settings.optBoolean("popupChatOnNewMsg");
    }

    public boolean isShowPostChat() {
        return settings.optBoolean("postChatSurveyEnabled");
    }

    /**
     * @param name "preChatSurvey", "postChatSurvey" or "offlineSurvey"
     * @return a new, unanswered survey, or null when none is configured
     */
    public Survey getSurvey(String name) {
        JSONObject survey = settings.optJSONObject(name);
        return survey == null ? null : new Survey(survey);
    }
}
