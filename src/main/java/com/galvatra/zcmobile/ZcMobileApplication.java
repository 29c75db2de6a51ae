/*
 * Starts the Titanium application. onCreate installs the app info and an AssetCryptImpl, then
 * registers four native module bootstraps on a V8 runtime before passing it to KrollRuntime.init,
 * then sets the stylesheet. It then records module metadata and runs the onAppCreate hooks of the
 * evdedex and appdynamics modules, and verifyCustomModules is overridden to do nothing.
 */
package com.galvatra.zcmobile;

import com.obscure.keychain.KeychainBootstrap;
import com.galvatra.appdynamics.AppdynamicsBootstrap;
import com.galvatra.appdynamics.AppdynamicsModule;
import com.galvatra.evdedex.EvdedexBootstrap;
import com.galvatra.evdedex.EvdedexModule;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

import ti.imagefactory.ImageFactoryBootstrap;

public final class ZcMobileApplication extends TiApplication
{
    private static final String TAG="ZcMobileApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        appInfo = new ZcMobileAppInfo(this);
        postAppInfo();
        KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());
        V8Runtime runtime = new V8Runtime();
        // Each id string here must be the same module id that the matching KrollModuleInfo below
        // carries, for example "com.galvatra.evdedex".
        runtime.addExternalModule("ti.imagefactory", ImageFactoryBootstrap.class);
        runtime.addExternalModule("com.obscure.keychain", KeychainBootstrap.class);
        runtime.addExternalModule("com.galvatra.evdedex", EvdedexBootstrap.class);
        runtime.addExternalModule("com.galvatra.appdynamics", AppdynamicsBootstrap.class);
        // All external modules are added to the runtime before this call hands it to Kroll.
        KrollRuntime.init(this, runtime);
        stylesheet = new ApplicationStylesheet();

        postOnCreate();


        KrollModule.addCustomModuleInfo(new KrollModuleInfo("imagefactory", "ti.imagefactory", "0aab25d7-0486-40ab-94a3-ed4f9a293414", "2.2.1", "Image Factory", "Alex Sample", "Apache License, Version 2.0", "Copyright (c) 2013 by Appcelerator,  Inc."));

        KrollModule.addCustomModuleInfo(new KrollModuleInfo("keychain", "com.obscure.keychain", "eb0a9be8-02b5-43a2-a115-a220b293d202", "2.1", "Keychain access module for iPhone", "Sam Placeholder", "Apache 2.0", "Copyright (c) 2011 Sam Placeholder"));

        // EvdeDex's lifecycle handler is registered here, once per application start.
        EvdedexModule.onAppCreate(this);

        KrollModule.addCustomModuleInfo(new KrollModuleInfo("evdedex", "com.galvatra.evdedex", "1bb921f9-df10-45c7-a4db-23fa839b3365", "1.0.0", "evdedex", "Chris Example", "Specify your license", "Copyright (c) 2014 by Your Company"));

        // Each module's onAppCreate hook runs just before its own KrollModuleInfo is added, and
        // this one only logs.
        AppdynamicsModule.onAppCreate(this);

        KrollModule.addCustomModuleInfo(new KrollModuleInfo("appdynamics", "com.galvatra.appdynamics", "176ca129-bf04-42a8-93e1-ede14dd6146e", "1.0.0", "appdynamics", "Chris Example", "Specify your license", "Copyright (c) 2015 by Your Company"));

    }

    /**
     * Left empty, so the root activity gets no check of the custom modules at all.
     */
    @Override
    public void verifyCustomModules(TiRootActivity root) {
    }
}
