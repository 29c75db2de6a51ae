/*
 * Stand-in for the Titanium host's external module interface.
 */
package org.appcelerator.kroll;

public interface KrollExternalModule
{
	void bootstrap();
}
