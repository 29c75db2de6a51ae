/*
 * Builds the whole chat window in code as a vertical stack: the top bar, a scrolling column of
 * lines, the input row and the row of action buttons. The constructor restores the chat history
 * and any unsent text from ChatWindowManage, and every edit is written back to it, so a rebuilt
 * window picks up where the old one stopped. Taps on links inside lines go through the shared chat
 * lifecycle and ChatViewManager rather than opening the link directly. Subclasses supply sending,
 * typing, ending, hiding and transcript requests.
 */
package com.evdedex.mobile.android.ui.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdedex.mobile.android.model.ChatEntry;
import com.evdedex.mobile.android.service.LPMobileEndChatCallback;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.service.chat.BrandingHandler;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;
import com.evdedex.mobile.android.ui.PxDpConverter;

/**
 * The chat window: the animated top bar, the chat's lines, the text field with Send, and End,
 * Hide and the email transcript request. What the buttons do is left to the subclass.
 */
public abstract class MainChatWindow extends LinearLayout {

    /**
     * The chat screen, used as the context of every view and dialog the window makes.
     */
    private final Activity activity;

    /**
     * Bound to the chat screen's display and used for the bar height, the padding and resizing.
     */
    private final PxDpConverter pxDp;

    private final AnimatedTopChatBar topBar;

    /**
     * Holds one TextView per chat line inside the scroll view.
     */
    private final LinearLayout lines;

    private final ScrollView scroll;

    /**
     * Kept so that enableSendButton can turn it on after construction.
     */
    private final Button send;

    /**
     * @param chatWindowManage the manager whose history and text in progress the window shows
     * @param activity         the chat screen
     * @param context          the application context
     */
    public MainChatWindow(final ChatWindowManage chatWindowManage, Activity activity, Context context) {
        super(activity);
        this.activity = activity;
        pxDp = new PxDpConverter(activity);
        setOrientation(VERTICAL);
        setBackgroundDrawable(UIHelper.getChatBackground());

        topBar = new AnimatedTopChatBar(context, activity);
        // The bar is 45 dp tall, converted to pixels for this display.
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, pxDp.dpToPx(45)));

        lines = new LinearLayout(activity);
        lines.setOrientation(VERTICAL);
        pxDp.setPaddingDp(lines, 8, 8, 8, 8);
        scroll = new ScrollView(activity);
        scroll.addView(lines);
        // Zero height with weight 1 gives the lines all the height left by the bar, the input row
        // and the buttons, which stay fixed at the bottom.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Replays the history so a rebuilt window shows the earlier lines.
        for (ChatEntry chatEntry : chatWindowManage.getChatHistory()) {
            addChatEntry(chatEntry);
        }

        final EditText input = new EditText(activity);
        // The unsent text is restored before the listener is added, so restoring it neither writes
        // it back nor reports the visitor as typing.
        input.setText(chatWindowManage.getTextInProgress());
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every change is stored, including clearing the field; only a non-empty field
                // reports typing.
                chatWindowManage.setTextInProgress(s.toString());
                if (s.length() > 0) {
                    visitorTyping();
                }
            }
        });
        send = UIHelper.newButton(activity, "ChatView.SendButtonStr", new OnClickListener() {
            public void onClick(View v) {
                // For example, "  hi " is sent as "hi", and a field of only spaces sends nothing.
                // The field is cleared only when sendText accepts the text, so refused text stays
                // for another try.
                String text = input.getText().toString().trim();
                if (!text.isEmpty() && sendText(text)) {
                    input.setText("");
                }
            }
        });
        // Send is on once an agent has the chat.
        send.setEnabled(StateHandler.getChatLifecycle() == ChatLifeCycle.IN_CHAT);
        LinearLayout inputRow = new LinearLayout(activity);
        // Zero width with weight 1 lets the field fill the row beside Send.
        inputRow.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(send);
        addView(inputRow);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        buttons.addView(UIHelper.newButton(activity, "ChatView.EndButtonStr", new OnClickListener() {
            public void onClick(View v) {
                endSession();
            }
        }));
        buttons.addView(UIHelper.newButton(activity, "ChatView.HideButtonStr", new OnClickListener() {
            public void onClick(View v) {
                hideChat();
            }
        }));
        buttons.addView(UIHelper.newButton(activity, "ChatView.EmailButtonStr", new OnClickListener() {
            public void onClick(View v) {
                askEmailAddress();
            }
        }));
        addView(buttons);
    }

    protected abstract void endSession();

    protected abstract void endSession(LPMobileEndChatCallback callback);

    public abstract void hideChat();

    /**
     * @return true if the text was sent
     */
    protected abstract boolean sendText(String text);

    protected abstract void visitorTyping();

    protected abstract void sendEmailChatRequest(String email);

    public static Typeface getFont() {
        return BrandingHandler.getFont();
    }

    /**
     * Fits the window to the display's width again when it is shown anew.
     */
    public void resizeChatScreen() {
        // Needs the window to be attached to a parent with layout params; the parent, not the
        // window, is given the full display width in pixels.
        View wrapper = (View) getParent();
        wrapper.getLayoutParams().width = pxDp.getDisplayMetrics().widthPixels;
        wrapper.requestLayout();
    }

    /**
     * Adds a line to the window. Its tel:, mailto: and web links open the phone or email alert,
     * or the web view.
     */
    public void addChatEntry(ChatEntry chatEntry) {
        SpannableString text = new SpannableString(chatEntry.getText());
        // Linkify marks web addresses, email addresses and phone numbers with URLSpans that carry
        // http:, mailto: or tel: URLs.
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            // Each URLSpan is replaced by a ClickableSpan over the same range, so a tap goes to
            // openLink instead of opening the URL itself. The range is read before removeSpan,
            // because after that the span has no position.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openLink(link.getURL());
                }
            }, text.getSpanStart(link), text.getSpanEnd(link), 0);
            text.removeSpan(link);
        }
        TextView line = new TextView(activity);
        line.setText(text);
        // Without this movement method the spans would not receive taps.
        line.setMovementMethod(LinkMovementMethod.getInstance());
        line.setContentDescription(chatEntry.getContentDescription());
        line.setTypeface(getFont());
        // Visitor lines are aligned to the end side, and all other lines to the start side.
        line.setGravity(chatEntry.getFrom() == ChatEntry.FROM_USER_MSG ? Gravity.END : Gravity.START);
        lines.addView(line);
        // Posted so the scroll runs after the new line has been laid out; scrolling at once would
        // stop short of it.
        scroll.post(new Runnable() {
            public void run() {
                scroll.fullScroll(FOCUS_DOWN);
            }
        });
    }

    private void openLink(String url) {
        // The URL's scheme picks the state: tel: asks about calling, mailto: about writing, and
        // anything else opens the web view. The state is set before showViewForState, which shows
        // the view for it.
        if (url.startsWith("tel:")) {
            StateHandler.setChatLifecycle(ChatLifeCycle.SHOW_PHONE_ALERT);
        } else if (url.startsWith("mailto:")) {
            StateHandler.setChatLifecycle(ChatLifeCycle.SHOW_EMAIL_ALERT);
        } else {
            StateHandler.setChatLifecycle(ChatLifeCycle.SHOW_WEB_VIEW);
        }
        ChatViewManager.showViewForState(url);
    }

    public void enableSendButton() {
        send.setEnabled(true);
    }

    public void showNotification(String text) {
        topBar.animateInText(text);
    }

    private void askEmailAddress() {
        final EditText address = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(LocalizedStringsHandler.getStringMsg("ChatView.EmailAddressStr"))
                .setView(address)
                .setPositiveButton(LocalizedStringsHandler.getStringMsg("ChatView.SendButtonStr"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The address is only trimmed here, and an empty one is still passed on.
                        // Cancel has no listener, so it just closes the dialog.
                        sendEmailChatRequest(address.getText().toString().trim());
                    }
                })
                .setNegativeButton(LocalizedStringsHandler.getStringMsg("ChatAlertView.AlertCancel"), null)
                .show();
    }
}
