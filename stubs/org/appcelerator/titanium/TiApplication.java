/*
 * Stand-in for the Titanium host's application class: the JavaScript runtime and the host program
 * are not rebuilt; this keeps what the app hands it and tracks the activity in front.
 */
package org.appcelerator.titanium;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public abstract class TiApplication extends Application
{
	private static final String TAG = "TiApplication";

	private static TiApplication instance;
	private static Activity currentActivity;

	protected ITiAppInfo appInfo;
	protected TiStylesheet stylesheet;
	private ITiAppInfo publishedAppInfo;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		currentActivity = null;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) { currentActivity = activity; }
			public void onActivityDestroyed(Activity activity) {
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	/** Publishes the app info that the subclass assigned. */
	public void postAppInfo()
	{
		publishedAppInfo = appInfo;
		Log.d(TAG, "App info published: " + appInfo.getName() + " " + appInfo.getVersion());
	}

	public void postOnCreate()
	{
		Log.d(TAG, "postOnCreate");
	}

	public void verifyCustomModules(TiRootActivity rootActivity)
	{
	}

	public ITiAppInfo getAppInfo()
	{
		// Null until postAppInfo runs, unlike Titanium, which returns the appInfo field itself.
		return publishedAppInfo;
	}

	public TiStylesheet getStylesheet()
	{
		return stylesheet;
	}

	public static TiApplication getInstance()
	{
		return instance;
	}

	/** The activity in front now (the last one resumed and not destroyed). */
	public static Activity getAppCurrentActivity()
	{
		return currentActivity;
	}
}
