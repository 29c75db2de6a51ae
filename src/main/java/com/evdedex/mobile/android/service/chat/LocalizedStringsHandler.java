/*
 * Holds the chat screens' texts as one JSON object in a static field. It stays empty until load()
 * replaces it with the bundled strings file, and lookups give an empty string for unknown keys.
 */
package com.evdedex.mobile.android.service.chat;

import com.evdedex.mobile.android.resources.LPMobileResource;

import org.json.JSONObject;

/**
 * The texts that the chat screens show, read from the bundled strings file.
 */
public class LocalizedStringsHandler {

    private static JSONObject strings = new JSONObject();

    public static void load() {
        strings = LPMobileResource.readJson("strings.json");
    }

    /**
     * @return the text for the key, or "" when the key is missing
     */
    public static String getStringMsg(String key) {
        return strings.optString(key, "");
    }
}
