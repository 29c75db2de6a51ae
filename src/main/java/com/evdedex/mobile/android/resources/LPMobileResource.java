/*
 * Reads the SDK's bundled JSON and image files from the classpath next to this class, returning
 * fallbacks instead of throwing.
 */
package com.evdedex.mobile.android.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdedex.mobile.android.LPMobileLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Anchor class of the SDK's bundled resources: the images and data files (settings, branding,
 * strings) beside it are read with LPMobileResource.class.getResourceAsStream.
 */
public class LPMobileResource {

    /**
     * Reads a bundled JSON data file; a missing or broken file gives an empty object.
     */
    public static JSONObject readJson(String fileName) {
        InputStream is = LPMobileResource.class.getResourceAsStream(fileName);
        // Closing the Scanner also closes the stream. A missing file gives a null stream, which
        // makes the Scanner constructor throw NullPointerException; that is caught below.
        try (Scanner scanner = new Scanner(is, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file; an empty file throws NoSuchElementException, which is also caught.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (JSONException | RuntimeException e) {
            LPMobileLog.e("<LPMobileResource.readJson> failed to read " + fileName);
            return new JSONObject();
        }
    }

    /**
     * Decodes a bundled image and closes its stream; a missing file gives null.
     */
    public static Bitmap readBitmap(String fileName) {
        Bitmap bitmap = null;
        // A null resource is allowed in try-with-resources and is simply not closed.
        try (InputStream is = LPMobileResource.class.getResourceAsStream(fileName)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            LPMobileLog.e("<LPMobileResource.readBitmap> failed to close " + fileName);
        }
        return bitmap;
    }
}
