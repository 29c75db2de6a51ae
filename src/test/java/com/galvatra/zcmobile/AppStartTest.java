/*
 * Checks app start as Robolectric runs it from the manifest. It checks the application object, its
 * app info, the asset decryptor, the external modules registered with the V8 runtime and their
 * order, the stylesheet, the custom module infos and the target SDK. It then sets up the root
 * activity and checks that both the chat SDK's lifecycle handler and the host record it as the
 * current activity.
 */
package com.galvatra.zcmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evdedex.mobile.android.service.ApplicationLifecycleHandler;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Android creates the application from the manifest and launches the root activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartRegistersEverythingAndOpensTheRootActivity() {
        ZcMobileApplication app = (ZcMobileApplication) RuntimeEnvironment.getApplication();
        assertSame(app, TiApplication.getInstance());
        assertEquals("ZC Mobile", app.getAppInfo().getName());
        assertEquals("4.4.0", app.getAppInfo().getVersion());
        assertTrue(KrollAssetHelper.getAssetCrypt() instanceof AssetCryptImpl);
        // No encrypted assets: the runtime reads the plain one.
        assertNull(KrollAssetHelper.getAssetCrypt().readAsset("Resources/app.js"));
        // Compares the key sets as lists, so the modules must be registered in exactly this order.
        assertEquals(Arrays.asList("ti.imagefactory", "com.obscure.keychain", "com.galvatra.evdedex", "com.galvatra.appdynamics"),
                Arrays.asList(((V8Runtime) KrollRuntime.getInstance()).getExternalModules().keySet().toArray()));
        assertTrue(app.getStylesheet() instanceof ApplicationStylesheet);
        // containsAll allows other module infos besides these four.
        assertTrue(KrollModule.getCustomModuleInfos().keySet().containsAll(Arrays.asList(
                "ti.imagefactory", "com.obscure.keychain", "com.galvatra.evdedex", "com.galvatra.appdynamics")));
        assertEquals(34, app.getApplicationInfo().targetSdkVersion);

        // Before any activity starts, the lifecycle handler reports the app as not in the
        // foreground.
        assertFalse(ApplicationLifecycleHandler.isAppForeground());
        ActivityController<ZcMobileActivity> root = Robolectric.buildActivity(ZcMobileActivity.class).setup();
        // The chat SDK's lifecycle handler follows the activity.
        assertTrue(ApplicationLifecycleHandler.isAppForeground());
        assertSame(root.get(), ApplicationLifecycleHandler.getCurrentForeGroundActivity());
        assertSame(root.get(), TiApplication.getAppCurrentActivity());
    }
}
