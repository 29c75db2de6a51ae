/*
 * Stand-in for the AppDynamics agent: the monitoring service is not rebuilt. It keeps the key,
 * the context and each metric reported so that a run can read them, and sends nothing.
 */
package com.appdynamics.eumagent.runtime;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Instrumentation
{
	private static String appKey;
	private static Context context;
	private static final Map<String, Long> metrics = new LinkedHashMap<String, Long>();

	public static void start(String key, Context appContext)
	{
		appKey = key;
		context = appContext;
	}

	public static void reportMetric(String name, long value)
	{
		// A repeated name keeps only its latest value here, whereas the real agent reports every
		// call.
		metrics.put(name, value);
	}

	public static String getAppKey()
	{
		return appKey;
	}

	public static Context getContext()
	{
		return context;
	}

	public static Map<String, Long> getMetrics()
	{
		return metrics;
	}
}
