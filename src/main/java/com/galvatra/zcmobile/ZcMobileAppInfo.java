/*
 * Supplies the Titanium runtime with fixed application metadata: every getter returns a constant,
 * and the constructor ignores the application passed to it.
 */
package com.galvatra.zcmobile;

import org.appcelerator.titanium.ITiAppInfo;
import org.appcelerator.titanium.TiApplication;

public final class ZcMobileAppInfo implements ITiAppInfo
{
	private static final String LCAT = "AppInfo";

	public ZcMobileAppInfo(TiApplication app) {
	}

	/**
	 * A fixed "production" deploy type, whatever build produced the app.
	 */
	public String getDeployType() {
		return "production";
	}

	public String getId() {
		return "com.galvatra.zcmobile";
	}

	public String getName() {
		return "ZC Mobile";
	}

	public String getVersion() {
		return "4.4.0";
	}

	public String getPublisher() {
		return "Example Corp - Enterprise";
	}

	public String getUrl() {
		return "http://www.example-corp.example";
	}

	public String getCopyright() {
		return "2014 by Example Corp";
	}

	public String getDescription() {
		return "not specified";
	}

	public String getIcon() {
		return "appicon.png";
	}

	/**
	 * Hard-coded true, and nothing in this class can turn it off.
	 */
	public boolean isAnalyticsEnabled() {
		return true;
	}

    public String getGUID() {
    	return "00000000-0000-0000-0000-000000000000";
    }

    public boolean isFullscreen() {
    	return false;
    }

    public String getBuildType() {
    	return "";
    }

}
