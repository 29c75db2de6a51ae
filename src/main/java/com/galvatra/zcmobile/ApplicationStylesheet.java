/*
 * Empty TiStylesheet subclass that the application installs as its stylesheet.
 */
package com.galvatra.zcmobile;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet extends TiStylesheet
{
}
