/*
 * Stand-in for the Titanium host's asset helper: keeps the asset crypt that the app sets.
 */
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	/** Reads an encrypted asset; null means there is no such asset and the plain one is read. */
	public interface AssetCrypt
	{
		String readAsset(String path);
	}

	private static AssetCrypt assetCrypt;

	public static void setAssetCrypt(AssetCrypt crypt)
	{
		assetCrypt = crypt;
	}

	public static AssetCrypt getAssetCrypt()
	{
		return assetCrypt;
	}
}
