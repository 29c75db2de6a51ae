/*
 * Stand-in for the ImageFactory module's bootstrap: an external module with nothing to set up.
 */
package ti.imagefactory;

import org.appcelerator.kroll.KrollExternalModule;

public class ImageFactoryBootstrap implements KrollExternalModule
{
	public void bootstrap()
	{
	}
}
