/*
 * Connects script to the EvdeDex library. onAppCreate registers an activity lifecycle handler at
 * application start. onStartWorkaround runs EvdeDex.init and startChat calls beginChat, both
 * against whichever activity is current when script calls them.
 */
package com.galvatra.evdedex;

import android.os.Build;

import com.evdedex.mobile.android.EvdeDex;
import com.evdedex.mobile.android.service.ApplicationLifecycleHandler;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="Evdedex", id="com.galvatra.evdedex")
public class EvdedexModule extends KrollModule {

    // Standard Debugging variables
    private static final String LCAT = "EvdedexModule";
    private static final boolean DBG = TiConfig.LOGD;

    public static void onAppCreate(TiApplication app) {
        // registerActivityLifecycleCallbacks exists only from API level 14 on, so on older devices
        // no handler is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            app.registerActivityLifecycleCallbacks(new ApplicationLifecycleHandler());
        }
    }

    @Kroll.method
    public void onStartWorkaround() {
        Log.d(LCAT, "onStartWorkaround - WILL init EvdeDex now");
        EvdeDex.init(TiApplication.getAppCurrentActivity());
    }

    @Kroll.method
    public void startChat() {
        Log.d(LCAT, "start chat called");
        Log.d(LCAT, "Calling beginChat");
        // startChat does not call init itself.
        EvdeDex.beginChat(TiApplication.getAppCurrentActivity());
    }

}
