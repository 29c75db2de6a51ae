/*
 * Stand-in for the Titanium host's log helper, over android.util.Log.
 */
package org.appcelerator.kroll.common;

public class Log
{
	public static int d(String tag, String msg)
	{
		return android.util.Log.d(tag, msg);
	}
}
