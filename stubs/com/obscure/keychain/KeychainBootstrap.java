/*
 * Stand-in for the Keychain module's bootstrap: an external module with nothing to set up.
 */
package com.obscure.keychain;

import org.appcelerator.kroll.KrollExternalModule;

public class KeychainBootstrap implements KrollExternalModule
{
	public void bootstrap()
	{
	}
}
