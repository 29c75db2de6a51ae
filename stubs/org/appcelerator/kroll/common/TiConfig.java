/*
 * Stand-in for the Titanium host's debug flag.
 */
package org.appcelerator.kroll.common;

public class TiConfig
{
	public static final boolean LOGD = true;
}
