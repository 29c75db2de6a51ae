/*
 * Titanium view proxy that wraps a TiCompositeLayout, and the layout property, read once when
 * ExampleView is constructed, picks a horizontal, vertical or default arrangement. createView
 * builds that view and marks it to fill its parent in height and width. handleCreationDict,
 * printMessage and the message accessors only log or return a fixed string.
 */
package com.galvatra.evdedex;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.util.Log;
import org.appcelerator.titanium.util.TiConfig;
import org.appcelerator.titanium.util.TiConvert;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;

public class ExampleProxy extends TiViewProxy {

	private static final String LCAT = "ExampleProxy";
	private static final boolean DBG = TiConfig.LOGD;

	public ExampleProxy() {
		super();
	}

	private class ExampleView extends TiUIView {
		public ExampleView(final TiViewProxy proxy) {
			super(proxy);

			LayoutArrangement arrangement = LayoutArrangement.DEFAULT;

			// Only the exact strings "horizontal" and "vertical" change the arrangement;
			// "Vertical" with a capital letter still gives DEFAULT, since equals is
			// case-sensitive.
			if (proxy.hasProperty("layout")) {
				String layoutProperty = TiConvert.toString(proxy
						.getProperty("layout"));
				if (layoutProperty.equals("horizontal")) {
					arrangement = LayoutArrangement.HORIZONTAL;
				} else if (layoutProperty.equals("vertical")) {
					arrangement = LayoutArrangement.VERTICAL;
				}
			}

			TiCompositeLayout l = new TiCompositeLayout(proxy.getActivity(),
					arrangement);
			setNativeView(l);
		}

		@Override
		public void processProperties(KrollDict d) {
			super.processProperties(d);
		}
	}

	@Override
	public TiUIView createView(Activity activity) {
		TiUIView view = new ExampleView(this);
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options) {
		// The superclass handles the options first, and the message key, if present, is then only
		// logged.
		super.handleCreationDict(options);
		if (options.containsKey("message")) {
			Log.d(LCAT, "example created with message: "
					+ options.get("message"));
		}
	}

	public void printMessage(String message) {
		Log.d(LCAT, "printing message: " + message);
	}

	public String getMessage() {
		return "Hello World from my module";
	}

	public void setMessage(String message) {
		Log.d(LCAT, "Tried setting module message to: " + message);
	}
}
