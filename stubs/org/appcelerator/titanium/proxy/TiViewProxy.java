/*
 * Stand-in for the Titanium host's view proxy: keeps the creation properties and hands the view
 * the activity in front.
 */
package org.appcelerator.titanium.proxy;

import android.app.Activity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.view.TiUIView;

public abstract class TiViewProxy
{
	private final KrollDict properties = new KrollDict();

	public TiViewProxy()
	{
	}

	public void handleCreationDict(KrollDict options)
	{
		properties.putAll(options);
	}

	public boolean hasProperty(String name)
	{
		return properties.containsKey(name);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public Activity getActivity()
	{
		// Titanium returns the proxy's own activity; this reads the current front one.
		return TiApplication.getAppCurrentActivity();
	}

	public abstract TiUIView createView(Activity activity);
}
