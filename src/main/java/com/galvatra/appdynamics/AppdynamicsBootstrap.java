/*
 * Hands module bootstrapping to a native method when the Kroll runtime calls bootstrap.
 */
package com.galvatra.appdynamics;

import org.appcelerator.kroll.KrollExternalModule;

public class AppdynamicsBootstrap implements KrollExternalModule {

	@Override
	public void bootstrap() {
		nativeBootstrap();
	}

	private native void nativeBootstrap();
}
