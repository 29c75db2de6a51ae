/*
 * Holds the parsed branding file as a static JSON object and answers typed lookups from it with
 * fixed defaults. Until load runs the object is empty, so every lookup returns its default. Image
 * keys name bundled files, which are decoded on every call rather than cached.
 */
package com.evdedex.mobile.android.service.chat;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.evdedex.mobile.android.resources.LPMobileResource;

import org.json.JSONObject;

/**
 * The engagement's branding (colours, font sizes, images, font), read from the bundled branding
 * file.
 */
public class BrandingHandler {

    private static JSONObject branding = new JSONObject();

    public static void load() {
        branding = LPMobileResource.readJson("branding.json");
    }

    /**
     * @return the value for the key, or "" when the key is missing
     */
    public static String getEngagementBrandingFieldStr(String key) {
        // Keys such as "font.family" are looked up as literal flat keys, not as nested paths.
        return branding.optString(key, "");
    }

    /**
     * @return the value for the key, or -1 when the key is missing
     */
    public static int getEngagementBrandingFieldInt(String key) {
        // -1 is also returned when the value cannot be read as a number.
        return branding.optInt(key, -1);
    }

    /**
     * @return the branded logo of the top bar, or null when the branding names none
     */
    public static Bitmap getLogoImage() {
        return getImage("branding_bar.logo.image");
    }

    /**
     * @return the branded image of the loading screen, or null when the branding names none
     */
    public static Bitmap getLoadingImage() {
        return getImage("loading_screen.image");
    }

    /**
     * @return the branded font family, or the default typeface when the branding names none
     */
    public static Typeface getFont() {
        String family = getEngagementBrandingFieldStr("font.family");
        // An unknown family name still gives a typeface, because Typeface.create falls back to the
        // default family.
        return family.isEmpty() ? Typeface.DEFAULT : Typeface.create(family, Typeface.NORMAL);
    }

    private static Bitmap getImage(String key) {
        String fileName = getEngagementBrandingFieldStr(key);
        return fileName.isEmpty() ? null : LPMobileResource.readBitmap(fileName);
    }
}
