/*
 * Forwards the Kroll runtime's bootstrap call to a native method.
 */
package com.galvatra.evdedex;

import org.appcelerator.kroll.KrollExternalModule;

public class EvdedexBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
