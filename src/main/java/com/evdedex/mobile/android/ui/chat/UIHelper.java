/*
 * Static helpers with no state: card-number masking for outgoing chat text, gradient backgrounds
 * from the branding colour, and buttons labelled from the localized strings.
 */
package com.evdedex.mobile.android.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import com.evdedex.mobile.android.service.chat.BrandingHandler;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drawing and text helpers shared by the chat screens.
 */
public class UIHelper {

    /**
     * 13 to 19 digits, each group of digits apart by at most one space or dash.
     */
    private static final Pattern CARD_NUMBER = Pattern.compile("(?<!\\d)\\d(?:[ -]?\\d){12,18}(?!\\d)");

    /**
     * Masks each card number in the text, all but its last four digits.
     */
    public static String maskCreditCard(String text) {
        // The lookarounds stop a match inside a longer digit run: a run of 20 digits has no match
        // at all, and 12 digits are too few.
        Matcher matcher = CARD_NUMBER.matcher(text);
        StringBuffer masked = new StringBuffer();
        while (matcher.find()) {
            // Within a match, each digit followed by at least four more digits becomes "*", while
            // spaces and dashes stay, so "4111 1111 1111 1234" becomes "**** **** **** 1234".
            matcher.appendReplacement(masked, matcher.group().replaceAll("\\d(?=(?:\\D*\\d){4})", "*"));
        }
        matcher.appendTail(masked);
        return masked.toString();
    }

    /**
     * A top-to-bottom gradient from the colour to a darker shade of it.
     */
    public static GradientDrawable getGradientBackground(int color) {
        // Each channel is scaled to 17/20 with integer division; for example, red 200 gives 170
        // and 255 gives 216.
        int darker = Color.rgb(Color.red(color) * 17 / 20, Color.green(color) * 17 / 20, Color.blue(color) * 17 / 20);
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, darker});
    }

    /**
     * The background of the chat and survey screens, from the branding.
     */
    public static GradientDrawable getChatBackground() {
        return getGradientBackground(Color.parseColor(BrandingHandler.getEngagementBrandingFieldStr("chat_window.background.color")));
    }

    /**
     * A button labelled with the localized string of the key.
     */
    public static Button newButton(Context context, String stringKey, View.OnClickListener onClick) {
        Button button = new Button(context);
        // An unknown key gives an empty label.
        button.setText(LocalizedStringsHandler.getStringMsg(stringKey));
        button.setOnClickListener(onClick);
        return button;
    }
}
