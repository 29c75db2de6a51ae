/*
 * Stand-in for the Titanium host's module base class: keeps each custom module info it is given,
 * by module id.
 */
package org.appcelerator.kroll;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Titanium's version extends KrollProxy; this stub extends nothing.
 */
public class KrollModule
{
	private static final Map<String, KrollModuleInfo> customModuleInfos = new LinkedHashMap<String, KrollModuleInfo>();

	public KrollModule()
	{
	}

	public static void addCustomModuleInfo(KrollModuleInfo info)
	{
		customModuleInfos.put(info.getId(), info);
	}

	public static Map<String, KrollModuleInfo> getCustomModuleInfos()
	{
		return customModuleInfos;
	}
}
