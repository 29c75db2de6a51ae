/*
 * Root activity of the app, inheriting all behaviour from TiRootActivity unchanged.
 */
package com.galvatra.zcmobile;

import org.appcelerator.titanium.TiRootActivity;

public final class ZcMobileActivity extends TiRootActivity
{

}
