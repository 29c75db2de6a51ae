/*
 * Shows a web page inside the chat screen and lets the user copy its link or open it elsewhere.
 * onCreate settles which URL to load, taking saved state first and then the "param" argument, and
 * replaces the action bar with a branded text bar that starts with a loading title. onCreateView
 * sets the web view flag in StateHandler and builds a JavaScript-enabled WebView. When each page
 * finishes loading, its title is copied into that bar, which is found again through a shared view
 * id. The current URL is saved across recreation, and onDestroy clears the web view flag.
 */
package com.evdedex.mobile.android.ui.chat;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evdedex.mobile.android.EvdeDex;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.chat.BrandingHandler;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;
import com.evdedex.mobile.android.service.visit.TabOverlayHandler;
import com.evdedex.mobile.android.service.visit.VisitService;
import com.evdedex.mobile.android.ui.PxDpConverter;

public class WebViewFragment extends Fragment {

	private PxDpConverter pxDp;

	private WebView webview;
	/**
	 * "404" marks that no URL has been set yet; onCreate compares against it to decide whether to
	 * read the fragment arguments.
	 */
	private String url = "404";

	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored URL takes precedence. For example, after rotation the saved page URL is used
		// and the "param" argument is ignored, because url no longer equals "404".
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}
		if ("404".equals(url)) {
			if(getArguments() != null){
				url = getArguments().getString("param");
			}
		}

		// This is needed so that onCreateOptionsMenu is called to add the open-in-browser and
		// copy-link items.
		setHasOptionsMenu(true);
		if (getActivity() != null) {
			pxDp = new PxDpConverter(getActivity());
			ActionBar action = getActivity().getActionBar();
			if (action != null) {

				TextView customTextView = new TextView(getActivity());
				customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, BrandingHandler.getEngagementBrandingFieldInt("webview.header_bar.font.size"));
				customTextView.setTextColor(Color.parseColor(BrandingHandler.getEngagementBrandingFieldStr("webview.header_bar.font.color")));
				final int bgColor = Color.parseColor(BrandingHandler.getEngagementBrandingFieldStr("webview.header_bar.background.color"));
				customTextView.setBackgroundColor(bgColor);
				customTextView.setText(LocalizedStringsHandler.getStringMsg("ChatView.WebViewLoadingTitle"));
				customTextView.setGravity(Gravity.CENTER);
				// onPageFinished uses this id to find the bar again through the activity and
				// replace the loading title with the page title.
				customTextView.setId(66666661);

				// layouts for top bar
				final RelativeLayout customActionBar = new RelativeLayout(getActivity());
				// view
				final FrameLayout customFrameView = new FrameLayout(getActivity());
				// fragment params
				TableRow.LayoutParams customFrameParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
				customFrameParams.gravity = Gravity.CENTER_VERTICAL;
				customFrameParams.gravity = Gravity.FILL_HORIZONTAL;

				customFrameView.addView(customTextView, customFrameParams);

				// bar params
				RelativeLayout.LayoutParams customActionBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				customActionBar.addView(customFrameView, customActionBarParams);

				// Custom view display is switched on and the standard title switched off, so only
				// the branded bar shows. The bar background reuses the same header colour as a
				// gradient.
				action.setCustomView(customActionBar);
				action.setBackgroundDrawable(UIHelper.getGradientBackground(bgColor));
				action.setHomeButtonEnabled(true);
				action.setDisplayHomeAsUpEnabled(true);
				action.setDisplayShowCustomEnabled(true);
				action.setDisplayShowTitleEnabled(false);
				action.show();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The overlay flag is cleared and the web view flag is set while the view is built;
		// onDestroy clears the web view flag again.
		StateHandler.setOverlayActivityUp(false);
		StateHandler.setWebViewUp(true);
		TabOverlayHandler tabOverlay = VisitService.getTabOverlayHandler();
		if (tabOverlay != null) {
			tabOverlay.handleTab();
		}
		webview = new WebView(getActivity());
		webview.setId(66666660);
		webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		EvdeDex.setChatEnabled();

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The client is attached right after loading starts. Because shouldOverrideUrlLoading
		// returns false, every link navigation stays inside this WebView.
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The activity may be gone by the time a page finishes loading; this null check
				// skips the title update in that case.
				if (getActivity() != null) {
					TextView webViewBar = getActivity().findViewById(66666661);
					if (webViewBar != null) {
						webViewBar.setText(webview.getTitle());
					}
				}
			}
		});

		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pxDp.dpToPx(45)).addRule(RelativeLayout.ALIGN_PARENT_TOP, 123453);

		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayout.setLayoutParams(lp);

		linearLayout.addView(webview);

		return linearLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saves the page the user has navigated to, not the first URL, so onCreate reopens
		// the current page. webview must already exist, which holds once onCreateView has run.
		outState.putString("url", webview.getUrl());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(LocalizedStringsHandler.getStringMsg("ChatView.WebViewOpenInBrowser")).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				// The lifecycle state is set first, and then the view manager is handed the
				// current page URL.
				StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.SHOW_WEB_ALERT);
				ChatViewManager.showViewForState(webview.getUrl());
				return true;
			}
		});

		menu.add(LocalizedStringsHandler.getStringMsg("ChatView.WebViewCopyLink")).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override public boolean onMenuItemClick(MenuItem item) {
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip is labelled with the page title and holds the current URL as plain
				// text. Returning true marks the click as handled.
				ClipData clip = ClipData.newPlainText(webview.getTitle(), webview.getUrl());
				clipboard.setPrimaryClip(clip);
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		StateHandler.setWebViewUp(false);
	}
}
