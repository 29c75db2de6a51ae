/*
 * Implements the runtime's asset hook with a read that returns null for every path and keeps no
 * state.
 */
package com.galvatra.zcmobile;

import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Asset crypt set by the application before the runtime starts. This app ships no encrypted
 * assets, so every read answers that there is no such asset and the runtime reads the plain one.
 */
public final class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	public String readAsset(String path) {
		return null;
	}
}
