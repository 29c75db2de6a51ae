/*
 * Stand-in for the Titanium host's property dictionary: a map.
 */
package org.appcelerator.kroll;

import java.util.HashMap;

public class KrollDict extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;
}
