/*
 * Shows a multi-page chat survey full screen. onCreateView takes the survey from the host
 * ChatMainActivity's chat manager. It stacks a top bar, a ViewPager of survey pages and a
 * SurveyUIListener bar in a vertical layout, links the bar to the pager at the survey's page
 * position, and registers the bar with the chat manager as its pre-chat page listener. A tap on
 * the pager cancels the survey through the activity. In onResume, once the first layout is done,
 * the pager is resized to take the height left over.
 */
package com.evdedex.mobile.android.ui.chat.survey;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.model.Survey;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.chat.ChatManager;
import com.evdedex.mobile.android.ui.PxDpConverter;
import com.evdedex.mobile.android.ui.chat.AnimatedTopChatBar;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;
import com.evdedex.mobile.android.ui.chat.UIHelper;

public class MainSurveyFragment extends Fragment {
	

	private GradientDrawable chatBackground;
	SurveyFragmentAdapter mAdapter;
	ViewPager mPager;
	private PxDpConverter pxDp;
	SurveyUIListener surveyUIListener;

	/**
	 * Every new instance clears the submitted flag, so each survey fragment starts as not
	 * submitted.
	 */
	public MainSurveyFragment(){	
		StateHandler.setSurveySubmitted(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getActivity() != null && getActivity().getActionBar() != null){
			getActivity().getActionBar().hide();
		}
	}
	
    /**
     * Creates the view of the Main Survey Fragment.
     * It contains the survey.
     */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		StateHandler.setOverlayActivityUp(true);
		// The host must be a ChatMainActivity. This cast runs outside the try block below, so a
		// failure here is not caught.
		final ChatManager chatManager = ((ChatMainActivity)getActivity()).getChatManager();
		// init data
		final Survey survey = chatManager.getSurvey();
		pxDp = new PxDpConverter(getActivity());

		RelativeLayout layout = null;
		try {
			LinearLayout linearLayout = new LinearLayout(getActivity());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linearLayout.setLayoutParams(lp);

			mPager = new ViewPager(getActivity());
			
			mPager.setId(123451);
			surveyUIListener = new SurveyUIListener(getActivity(), survey);
			
			surveyUIListener.setId(123452);
			
			// the survey UI listener needs an explicit height
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			final ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					survey.getSize());
			surveyUIListener.setLayoutParams(mParams);

			// Survey pages are child fragments, so they belong to this fragment's child fragment
			// manager rather than the activity's.
			mAdapter = new SurveyFragmentAdapter(getChildFragmentManager(),survey);			
			mPager.setAdapter(mAdapter);
			
			surveyUIListener.setViewPager(mPager);
			// The survey's page position is passed only after the pager has been attached to the
			// listener.
			surveyUIListener.setCurrentItem(survey.getPagePosition());
			
			chatManager.setPreChatPageListener(surveyUIListener);
			
			
			RelativeLayout.LayoutParams ruleTopBar = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			// The top bar height is fixed at 45 dp, converted to pixels for the current screen
			// density.
			ruleTopBar.height = pxDp.dpToPx(45);
			ruleTopBar.addRule(RelativeLayout.ALIGN_PARENT_TOP, 123453);

			linearLayout.addView(topBar(getActivity()), ruleTopBar);

			// a tap on the pager (not a drag) cancels the survey
			mPager.setOnTouchListener(new View.OnTouchListener() {
				// This counts move events since the last down. For example, down, one move, up
				// gives 1, which cancels the survey; down, three moves, up gives 3, which does
				// not.
				int movedEvent = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// An up after fewer than two moves counts as a tap. Returning false still lets
					// the pager handle swipes.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						movedEvent = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						movedEvent++;
					}
					if (event.getAction() == MotionEvent.ACTION_UP && movedEvent < 2) {
						movedEvent = 0;
						((ChatMainActivity) getActivity()).cancelSurvey();
					}
					return false;
				}
			});
			
			linearLayout.addView(mPager);
			linearLayout.addView(surveyUIListener);

			if(chatBackground==null){
				chatBackground = UIHelper.getChatBackground();
			}
			linearLayout.setBackgroundDrawable(chatBackground);

			linearLayout.setPadding(0, 0, 0, 0);
			layout = new RelativeLayout(getActivity());
			ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams(
					  display.getWidth(), display.getHeight());
			layout.addView(linearLayout, fillParent);
		} catch (Throwable e) {
			LPMobileLog.e(e);
			layout = null;
		}
		
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first global layout the pager gets height 0 with weight 1, so it fills whatever
		// height the top bar and the fixed-height listener leave. The listener then removes
		// itself, so it runs once per registration; each onResume registers a new one.
		final ViewTreeObserver mViewTreeObserver = mPager.getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0);
				layoutParams.weight = 1;
				mPager.setLayoutParams(layoutParams);
				mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	/**
	 * Builds the animated top bar with 2.5 dp padding on every side and the id 123453.
	 */
	private FrameLayout topBar(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

		AnimatedTopChatBar animatedNotificationBar = new AnimatedTopChatBar(context, getActivity());
		pxDp.setPaddingDp(animatedNotificationBar, 2.5F, 2.5F, 2.5F, 2.5F);
		animatedNotificationBar.setLayoutParams(params);
		animatedNotificationBar.setId(123453);

		return animatedNotificationBar;
	}
}
