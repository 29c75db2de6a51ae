/*
 * Exposes two script calls: start, which launches Instrumentation with an app key and the
 * application context, and sendMetric, which reports a named value. onAppCreate is called from the
 * application's onCreate and only logs.
 */
package com.galvatra.appdynamics;

import com.appdynamics.eumagent.runtime.Instrumentation;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.titanium.TiApplication;

@Kroll.module(name="Appdynamics", id="com.galvatra.appdynamics")
public class AppdynamicsModule extends KrollModule {

    // Standard Debugging variables
    private static final String LCAT = "AppdynamicsModule";
    private static final boolean DBG = TiConfig.LOGD;

    public static void onAppCreate(TiApplication app) {
        Log.d(LCAT, "inside onAppCreate");
    }

    @Kroll.method
    public void start(String appKey) {
        Log.d(LCAT, "Initializing instrumentation w/ appKey = " + appKey);
        Instrumentation.start(appKey, TiApplication.getInstance().getApplicationContext());
    }

    @Kroll.method
    public void sendMetric(String event, @Kroll.argument(optional=true) Integer val) {
        // Val is optional from script, so sendMetric("login") arrives with null here and reports
        // 1.
        if(val == null) {
            val = 1;
        }
        Log.d(LCAT, "Calling sendMetric! event = " + event + "; val = " + val);
        Instrumentation.reportMetric(event, val);
    }


}
