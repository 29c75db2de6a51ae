/*
 * Scales dp values by the activity's display density, read anew on each call, and rounds to whole
 * pixels; at density 1.5 the chat window's 45 dp bar becomes Math.round(67.5) = 68 px.
 */
package com.evdedex.mobile.android.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Converts density-independent pixels to pixels for the activity's display.
 */
public class PxDpConverter {

    private final Activity activity;

    public PxDpConverter(Activity activity) {
        this.activity = activity;
    }

    public DisplayMetrics getDisplayMetrics() {
        return activity.getResources().getDisplayMetrics();
    }

    public int dpToPx(int dp) {
        return Math.round(dp * getDisplayMetrics().density);
    }

    public void setPaddingDp(View view, float left, float top, float right, float bottom) {
        // The density is read once for all four sides, and each side is rounded on its own.
        float density = getDisplayMetrics().density;
        view.setPadding(Math.round(left * density), Math.round(top * density),
                Math.round(right * density), Math.round(bottom * density));
    }
}
