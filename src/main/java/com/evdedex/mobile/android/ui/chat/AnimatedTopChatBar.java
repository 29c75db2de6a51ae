package com.evdedex.mobile.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.resources.LPMobileResource;
import com.evdedex.mobile.android.service.chat.BrandingHandler;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;
import com.evdedex.mobile.android.ui.PxDpConverter;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Top bar that shows a logo and slides text alerts in, then back to the logo. Requests are queued
 * and run one at a time; each animation's end listener clears currentlyAnimating and starts the
 * next request.
 */
public class AnimatedTopChatBar extends FrameLayout {

    /**
     * How long each animation takes to move components onscreen/offscreen
     */
    private static final int ANIMATE_IN_DURATION = 500,
    /**
     * duration for animating alert offscreen
     */
    ANIMATE_UP_OFFSCREEN_DURATION = 500;
    /**
     * how long to display the actual text of the alert to user
     */
    private static final int ALERT_MAX_ONSCREEN_TIME = 3000;
    /**
     * Load a content page
     */
    private static final int TYPE_CONTENT_IN = 2,
    /**
     * slide content off the screen
     */
    TYPE_CONTENT_OUT = 1,
    /**
     * load the logo back into view
     */
    TYPE_CONTENT_IN_LOGO = 3;
    /**
     * Convert px to DP
     */
    private PxDpConverter pxDp;
    //keep pipeline of things we are going to do.
    private Queue<AnimationRequest> animationPipeline = new LinkedList<AnimatedTopChatBar.AnimationRequest>();
    /**
     * Are we currently animating?
     */
    protected boolean currentlyAnimating;
    /**
     * Context
     */
    private Context context;
    /**
     * Current view active
     */
    LinearLayout currentView;
    /**
     * Gradient drawable for background
     */
    private GradientDrawable background;
    /**
     * The color text of the chat bar
     */
    private String textColor = "";
    /**
     * The size of the text on chat bar
     */
    private int textSize = -1;


    /**
     * Constructor
     *
     * @param context         the context of the parent of this view
     * @param currentActivity ref to current activity (for screen resolution change trackings)
     */
    @SuppressWarnings("deprecation")
    public AnimatedTopChatBar(Context context, Activity currentActivity) {
        super(context);

        //so we can know what size to make items.
        pxDp = new PxDpConverter(currentActivity);
        this.context = context;


        // textColor starts empty and textSize at -1, which mark them unset, so both branding
        // lookups run on every construction.
        if (textColor.isEmpty()) {
            textColor = BrandingHandler.getEngagementBrandingFieldStr("branding_bar.notifications.font.color");
        }

        if (textSize == -1) {
            textSize = BrandingHandler.getEngagementBrandingFieldInt("branding_bar.notifications.font.size");
        }

        //Start us off with the logo in view
        addView(currentView = newLogoView());

        if (background == null) {
            background = setTopBarBackground();
        }
        // This older setter is the reason for the deprecation suppression on the constructor.
        setBackgroundDrawable(background);
    }

    /**
     * Get a bitmap for the logo
     *
     * @return bitmap object
     */
    private Bitmap getLogoBitmap() {
        return LPMobileResource.readBitmap("lp_header.png");
    }

    /**
     * Animate in text. This will transition this into view, wait {ALERT_MAX_ONSCREEN_TIME} milliseconds, then transition the logo back into view
     * All animations queued.
     *
     * @param string String to put in bar
     */
    public synchronized void animateInText(String string) {
        //Add both requests to the queue.
        animationPipeline.add(new AnimationRequest(TYPE_CONTENT_OUT));
        // OUT must come before IN: the slide-out sets the current view GONE and nulls currentView
        // before the new view is added.
        animationPipeline.add(new AnimationRequest(TYPE_CONTENT_IN, string));

        // This starts work only when idle; otherwise the running animation's end listener drains
        // the queue.
        nextAnimation();

    }

    /**
     * Animate the logo back into view
     */
    public synchronized void animateInLogo() {
        //Add both requests to the queue.
        animationPipeline.add(new AnimationRequest(TYPE_CONTENT_OUT));
        animationPipeline.add(new AnimationRequest(TYPE_CONTENT_IN_LOGO));

        nextAnimation();
    }

    /**
     * Start the next animation request
     */
    private synchronized void nextAnimation() {

        // currentlyAnimating is the only gate, so at most one request is taken from the queue per
        // call.
        if (!currentlyAnimating) {

            AnimationRequest request = animationPipeline.poll();

            //We can only do this if we have something to do.
            if (request != null) {
                animate(request);
            }

        }

    }

    /**
     * Run the animation task
     *
     * @param task animation to run
     */
    protected synchronized void animate(final AnimationRequest task) {
        //make sure task is legit
        if (task != null) {

            //Set to be true for duration of task. We are currently animating
            currentlyAnimating = true;
            // View work is posted to the view's message queue, so it runs on the UI thread even
            // when callers are on another thread.
            switch (task.type) {

                //Transition both text and logo off-screen.
                case TYPE_CONTENT_OUT:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            LPMobileLog.d("task- animating content out " + currentView);

                            if (currentView != null) {
                                currentView.startAnimation(sendCurrentViewOffscreen());
                            }
                        }
                    });
                    // Returning leaves currentlyAnimating true until the slide-out's end listener
                    // clears it.
                    return;

                case TYPE_CONTENT_IN:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            LPMobileLog.d("task- animating content in " + task.text);

                            // Slid-out views are only hidden, so they go before the new one is added.
                            removeAllViews();
                            addView(currentView = newTextView(task.text));
                            // announceForAccessibility exists only from API 16.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                announceForAccessibility(task.text);
                            }
                            currentView.startAnimation(sendInNewView());

                            //Run the animation for ALERT_MAX_ONSCREEN_TIME to get back to logo
                            final View ref = currentView;
                            // ref pins the check to this alert's view. If a later request has
                            // already slid it out, it is GONE and the logo is not queued again.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //Make sure we are still on this one
                                    if (ref.getVisibility() == View.VISIBLE) {
                                        animateInLogo();
                                    }
                                }
                            }, ALERT_MAX_ONSCREEN_TIME);
                        }
                    });
                    return;
                case TYPE_CONTENT_IN_LOGO:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            LPMobileLog.d("task- animating content in logo");
                            removeAllViews();
                            addView(currentView = newLogoView());
                            currentView.startAnimation(sendInNewView());
                        }
                    });
                    // Like the text, the logo holds currentlyAnimating until its slide-in ends.
                    return;
            }
            currentlyAnimating = false;
        }
    }

    /**
     * The nuts and bolts of the logo view
     *
     * @return LinearLayout which contains the logo and a blurb
     */
    protected LinearLayout newLogoView() {
        //Create the layout
        LinearLayout inner = new LinearLayout(context);
        ImageView image;
        TextView textView;
        image = new ImageView(getContext());
        Bitmap customLogoImage = BrandingHandler.getLogoImage();

        //if there is no custom logo, then use the "powered by" text and the LP logo.
        if (customLogoImage == null) {
            // "powered by" text
            textView = new TextView(context);
            textView.setText(LocalizedStringsHandler.getStringMsg("ChatView.PoweredByNotificationStr") + " ");
            // textColor must be a color string such as "#RRGGBB". Color.parseColor throws
            // IllegalArgumentException on anything else, including an empty string.
            textView.setTextColor(Color.parseColor(textColor));
            textView.setTypeface(BrandingHandler.getFont());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            //LP logo
            image.setImageBitmap(getLogoBitmap());
            image.setContentDescription("Evdedex mobile");
            inner.addView(textView);
        }
        //load up the custom logo image.
        else {
            image.setImageBitmap(customLogoImage);
        }
        // Adds 1 dp of top padding to the logo image.
        pxDp.setPaddingDp(image, 0, 1, 0, 0);
        inner.addView(image);

        inner.setGravity(Gravity.CENTER);

        return inner;
    }


    /**
     * Create a text view that we can use to show user stuff (e.g. so-and-so is typing)
     *
     * @param string what to put inside the text view
     * @return LinearLayout containing the alert
     */
    private LinearLayout newTextView(String string) {
        LinearLayout inner = new LinearLayout(context);
        TextView textView = new TextView(context);
        textView.setText(string);
        textView.setTypeface(MainChatWindow.getFont());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTextColor(Color.parseColor(textColor));
        inner.addView(textView);

        //Make sure to set it in the dead center of the layout
        inner.setGravity(Gravity.CENTER);

        //Begin invisibility
        inner.setVisibility(View.INVISIBLE);

        return inner;
    }

    /**
     * Animate the text being put in view
     *
     * @return Animation object that can be run
     */
    protected Animation sendInNewView() {

        //Create the actual translate animation. Slide it in from the left of the screen and end at home position.
        TranslateAnimation t = new TranslateAnimation(-pxDp.getDisplayMetrics().widthPixels, 0, 0, 0);

        //Set a listener for various point in the animation
        t.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                currentlyAnimating = true;
                // currentView is read when the animation starts, which is the view added just
                // before startAnimation.
                currentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                currentlyAnimating = false;
                nextAnimation();
            }
        });

        //Set some generic animation durations and set to run only once
        t.setDuration(ANIMATE_IN_DURATION);
        t.setRepeatCount(0);
        // Together with the next two lines, this holds the view at the start offset before the
        // animation runs and at home after it ends.
        t.setFillBefore(true);
        t.setFillAfter(true);
        t.setFillEnabled(true);
        return t;
    }

    /**
     * Animate the current view off-screen
     *
     * @return animation object ready for animation
     */
    protected Animation sendCurrentViewOffscreen() {
        //Create a onscreen-to-offscreen transition
        TranslateAnimation t = new TranslateAnimation(0, 0, 0, -100);

        t.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                currentlyAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view and nulling currentView lets the next IN request add a fresh
                // view.
                currentView.setVisibility(View.GONE);
                currentView = null;
                currentlyAnimating = false;
                nextAnimation();
            }
        });
        t.setDuration(0);
        t.setRepeatCount(0);
        // Only this later call counts, so the slide-out lasts ANIMATE_UP_OFFSCREEN_DURATION.
        t.setDuration(ANIMATE_UP_OFFSCREEN_DURATION);
        // The view snaps back once the animation ends, but it is already GONE by then.
        t.setFillAfter(false);

        return t;
    }


    /**
     * Set the bar color background styling
     */
    public GradientDrawable setTopBarBackground(  ) {

        GradientDrawable gd;

        String chatBGEdge = BrandingHandler.getEngagementBrandingFieldStr("branding_bar.background.gradient.edge");
        String chatBGMiddle = BrandingHandler.getEngagementBrandingFieldStr("branding_bar.background.gradient.middle");
        // A value of -1 means no alpha is configured (see the check below).
        int chatBGAlpha = BrandingHandler.getEngagementBrandingFieldInt("branding_bar.background.alpha");

        //try a gradient
        if (!chatBGEdge.isEmpty() && !chatBGMiddle.isEmpty()) {
            int edge = Color.parseColor(chatBGEdge);
            int middle = Color.parseColor(chatBGMiddle);

            // edge, middle, middle, edge gives a symmetric horizontal gradient with a flat center
            // band.
            gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{edge, middle, middle, edge});
        }

        //try a solid color
        else {
            gd = new GradientDrawable();
            gd.setColor(Color.parseColor(BrandingHandler.getEngagementBrandingFieldStr("branding_bar.background.color")));

        }

        //add transparency
        if (chatBGAlpha != -1) {
            // GradientDrawable alpha runs from 0 (transparent) to 255 (opaque).
            gd.setAlpha(chatBGAlpha);
        }

        return gd;
    }

    /**
     * contains a type of animation request that this view can perform
     */
    private static class AnimationRequest {
        /**
         * Holds one of the TYPE_CONTENT_* constants; text is set only for TYPE_CONTENT_IN.
         */
        @SuppressWarnings("unused")
        //compares to integer types defined at top of enclosing class
        int type;

        @SuppressWarnings("unused")
        //text to put in bar (if type is TYPE_CONTENT_IN)
        String text;

        /**
         * Constructor
         *
         * @param type type of animation request, see TYPE_CONTENT types
         */
        public AnimationRequest(int type) {
            this(type, null);
        }

        /**
         * Constructor
         *
         * @param type type of animation request
         * @param text text to put in the bar
         */
        public AnimationRequest(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }

}
