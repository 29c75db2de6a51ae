/*
 * Stand-in for the Titanium host's debug flag.
 */
package org.appcelerator.titanium.util;

public class TiConfig
{
	public static final boolean LOGD = true;
}
