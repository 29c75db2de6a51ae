/*
 * Shows a full-screen branded loading card while a chat is being prepared. onCreate reads every
 * colour, size and spin setting from branding configuration into fields and hides the action bar.
 * onCreateView, which the fragment lifecycle runs afterwards, builds the card from those fields: a
 * bold title, a subtitle and an image, optionally spinning, on a gradient, centred over the chat
 * background. A tap anywhere on the screen closes the host activity, which must be a
 * ChatMainActivity. Building the view also sets the overlay flag in StateHandler.
 */
package com.evdedex.mobile.android.ui.chat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdedex.mobile.android.LPMobileLog;
import com.evdedex.mobile.android.resources.LPMobileResource;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.chat.BrandingHandler;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;

public class LoadingScreenFragment extends Fragment{
	
	/**
	 * These are placeholders only: readBrandingConf overwrites all six values in onCreate, which
	 * always runs before onCreateView reads them.
	 */
	private int titleFontColor = -1;
	private int titleFontSize = -1;
	private int subFontColor = -1;
	private int subFontSize = -1;
	private int backgroundColor = -1;
	private boolean spin = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Branding must be read here, before onCreateView, because the view code uses these fields
		// directly.
		readBrandingConf();
		if(getActivity() != null && getActivity().getActionBar() != null){
			getActivity().getActionBar().hide();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StateHandler.setOverlayActivityUp(true);
	
		final LinearLayout loadingView = new LinearLayout(getActivity());
		loadingView.setOrientation(LinearLayout.VERTICAL);
		
		TextView header = new TextView(getActivity());
		header.setText(LocalizedStringsHandler.getStringMsg("LoadingScreen.LoadingLabel"));
		header.setTypeface(BrandingHandler.getFont(), Typeface.BOLD);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleFontSize);
		header.setTextColor(titleFontColor);
		header.setGravity(Gravity.CENTER);
		final int padding = 25;
		// Padding is in pixels. The header has no bottom padding, so the gap to the subtitle comes
		// from the subtitle's own 25 px top padding.
		header.setPadding(padding,padding,padding,0);
		
		TextView msg = new TextView(getActivity());
		msg.setText(LocalizedStringsHandler.getStringMsg("LoadingScreen.LoadingSubLabel"));
		msg.setTypeface(BrandingHandler.getFont());
		msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, subFontSize);
		msg.setTextColor(subFontColor);
		msg.setGravity(Gravity.CENTER);
		msg.setPadding(padding,padding,padding,padding);
		
		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(getCustomLoadingImg());
		if(spin) {
			// The pivot is at half the image's own width and height, so it turns about its centre.
			// With a linear interpolator and 1000 ms per turn it spins at a steady 360 degrees a
			// second and repeats forever.
			RotateAnimation rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
			rAnim.setRepeatCount(Animation.INFINITE);
			rAnim.setInterpolator(new LinearInterpolator());
			rAnim.setDuration(1000);
			image.startAnimation(rAnim);
		}
		image.setPadding(padding,padding,padding,padding);
		
		loadingView.addView(header);
		loadingView.addView(msg);
		loadingView.addView(image);
		
		loadingView.setBackgroundDrawable(UIHelper.getGradientBackground(backgroundColor));
		
		// The card is wrapped at its content size, so the gradient covers only the card and not
		// the whole screen.
		LinearLayout cardWrapper = new LinearLayout(getActivity());
		LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		cardWrapper.addView(loadingView, cardParams);
		
		RelativeLayout screenLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The card is centred inside screenLayout, which fills the parent.
		centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		screenLayout.addView(cardWrapper, centeredParams);
		screenLayout.setLayoutParams(fillParams);
		// The listener sits on the full-screen layout, so a tap anywhere, card included, ends the
		// chat activity. The cast fails if the host is any other activity.
		screenLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LPMobileLog.d("<LoadingScreenFragment.onClick> End Chat activity");
				((ChatMainActivity)getActivity()).closeActivity();
			}
		});
		
		screenLayout.setBackgroundDrawable(UIHelper.getChatBackground());
		return screenLayout;
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException if a configured string is not a valid
	 * colour, which aborts onCreate. spin is true only when the configured value is exactly 1; 0
	 * or any other number leaves the image still.
	 */
	private void readBrandingConf(){
		backgroundColor = Color.parseColor(BrandingHandler.getEngagementBrandingFieldStr("loading_screen.background.color"));
		titleFontColor = Color.parseColor(BrandingHandler.getEngagementBrandingFieldStr("loading_screen.title.font.color"));
		titleFontSize = BrandingHandler.getEngagementBrandingFieldInt("loading_screen.title.font.size");
		subFontColor = Color.parseColor(BrandingHandler.getEngagementBrandingFieldStr("loading_screen.subtitle.font.color"));
		subFontSize = BrandingHandler.getEngagementBrandingFieldInt("loading_screen.subtitle.font.size");
		spin = BrandingHandler.getEngagementBrandingFieldInt("loading_screen.image.spin") == 1;
	}
	
	/**
	 * The branding-supplied loading image is preferred. Only when it is null does the method fall
	 * back to the bundled spinner bitmap, read by file name.
	 */
	private Bitmap getCustomLoadingImg() {
		Bitmap customLoadingImage = BrandingHandler.getLoadingImage();
		if(customLoadingImage == null) {
	    	customLoadingImage = LPMobileResource.readBitmap("LIOSpinningLoader@2x.png");
		}
		return customLoadingImage;
	}
}
