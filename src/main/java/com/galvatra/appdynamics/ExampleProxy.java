/*
 * Titanium view proxy whose view is a composite layout arranged by the proxy's layout property.
 * createView builds the inner ExampleView and sets it to fill its parent both ways, and the view
 * reads the layout property once, when it is constructed. Creation options, printMessage and the
 * message property only log or return a fixed string.
 */
package com.galvatra.appdynamics;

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
	// Standard Debugging variables
	private static final String LCAT = "ExampleProxy";
	private static final boolean DBG = TiConfig.LOGD;

	// Constructor
	public ExampleProxy() {
		super();
	}

	private class ExampleView extends TiUIView {
		public ExampleView(final TiViewProxy proxy) {
			super(proxy);

			// Any layout value other than "horizontal" or "vertical", or no layout property at
			// all, keeps DEFAULT; for example "grid" gives DEFAULT.
			LayoutArrangement arrangement = LayoutArrangement.DEFAULT;

			if (proxy.hasProperty("layout")) {
				String layoutProperty = TiConvert.toString(proxy.getProperty("layout"));
				if (layoutProperty.equals("horizontal")) {
					arrangement = LayoutArrangement.HORIZONTAL;
				}
				else if (layoutProperty.equals("vertical")) {
					arrangement = LayoutArrangement.VERTICAL;
				}
			}

			TiCompositeLayout l = new TiCompositeLayout(proxy.getActivity(), arrangement);
			setNativeView(l);
		}

		@Override
		public void processProperties(KrollDict d) {
            super.processProperties(d);
		}
	}

	@Override
	public TiUIView createView(Activity activity) {
		// The activity argument is not used, because ExampleView takes its activity from the
		// proxy.
		TiUIView view = new ExampleView(this);
		view.getLayoutParams().autoFillsHeight = true;
		view.getLayoutParams().autoFillsWidth = true;
		return view;
	}

	@Override
	public void handleCreationDict(KrollDict options) {
		super.handleCreationDict(options);
		if (options.containsKey("message")) {
			Log.d(LCAT, "example created with message: "
					+ options.get("message"));
		}
	}

	// Methods
	public void printMessage(String message) {
		Log.d(LCAT, "printing message: " + message);
	}

	// Properties
	public String getMessage() {
		return "Hello World from my module";
	}

	/**
	 * Nothing is stored, so getMessage keeps returning its fixed text after a set.
	 */
	public void setMessage(String message) {
		Log.d(LCAT, "Tried setting module message to: " + message);
	}
}
