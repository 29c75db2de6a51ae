/*
 * Tests the host's two modules and their example view proxies, with the root activity set up first
 * so the host's application and current activity exist. Metrics are checked through the app key,
 * context and metric map that Instrumentation records. Each proxy is created from a creation dict
 * as the host would create it, and the layout arrangement of its native view is read back.
 */
package com.galvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.galvatra.appdynamics.AppdynamicsModule;
import com.galvatra.evdedex.EvdedexModule;
import com.galvatra.zcmobile.ZcMobileActivity;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.annotations.Kroll;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.appcelerator.titanium.view.TiCompositeLayout.LayoutArrangement;
import org.appcelerator.titanium.view.TiUIView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/** The host calls the AppDynamics module and creates the example view proxies. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Before
    public void startApp() {
        // The proxy tests below create their views for proxy.getActivity(), which comes from the
        // activity set up here.
        Robolectric.buildActivity(ZcMobileActivity.class).setup();
    }

    @Test
    public void appdynamicsStartsWithTheApplicationContextAndReportsOneWhenNoValueIsGiven() {
        AppdynamicsModule module = new AppdynamicsModule();
        module.start("AD-KEY-1");
        assertEquals("AD-KEY-1", Instrumentation.getAppKey());
        // The module hands Instrumentation the application context, not the activity.
        assertSame(RuntimeEnvironment.getApplication(), Instrumentation.getContext());
        module.sendMetric("login", 5);
        // A null value is recorded as 1.
        module.sendMetric("logout", null);
        assertEquals(Long.valueOf(5), Instrumentation.getMetrics().get("login"));
        assertEquals(Long.valueOf(1), Instrumentation.getMetrics().get("logout"));
    }

    /** The host binds a module and each of its script methods by their Kroll annotations. */
    @Test
    public void bothModulesBindTheirScriptMethodsForTheHost() throws Exception {
        assertEquals("com.galvatra.appdynamics", AppdynamicsModule.class.getAnnotation(Kroll.module.class).id());
        assertEquals("com.galvatra.evdedex", EvdedexModule.class.getAnnotation(Kroll.module.class).id());
        for (Method method : new Method[] {AppdynamicsModule.class.getMethod("start", String.class),
                AppdynamicsModule.class.getMethod("sendMetric", String.class, Integer.class),
                EvdedexModule.class.getMethod("onStartWorkaround"), EvdedexModule.class.getMethod("startChat")}) {
            // The method's name is the assertion message, so a failure names the method that lacks
            // the annotation.
            assertTrue(method.getName(), method.isAnnotationPresent(Kroll.method.class));
        }
    }

    /** Creates the proxy as the host does and gives the arrangement of the view it makes. */
    private static LayoutArrangement arrangement(TiViewProxy proxy, String layout) {
        KrollDict options = new KrollDict();
        options.put("layout", layout);
        // The message includes the layout name, so the log line can be matched to this one call.
        options.put("message", "made with " + layout);
        proxy.handleCreationDict(options);
        TiUIView view = proxy.createView(proxy.getActivity());
        assertTrue(view.getLayoutParams().autoFillsHeight && view.getLayoutParams().autoFillsWidth);
        // Reads the first entry under the proxy's tag. Clearing the log afterwards keeps the next
        // call's check on its own entry.
        assertTrue(ShadowLog.getLogsForTag("ExampleProxy").get(0).msg.endsWith("made with " + layout));
        ShadowLog.clear();
        return ((TiCompositeLayout) view.getNativeView()).getArrangement();
    }

    @Test
    public void theEvdedexExampleProxyMakesTheRequestedArrangement() {
        assertEquals(LayoutArrangement.HORIZONTAL, arrangement(new com.galvatra.evdedex.ExampleProxy(), "horizontal"));
        assertEquals(LayoutArrangement.VERTICAL, arrangement(new com.galvatra.evdedex.ExampleProxy(), "vertical"));
        // "Vertical" with a capital letter gives DEFAULT, so the layout name must match case
        // exactly and unknown names fall back to the default.
        assertEquals(LayoutArrangement.DEFAULT, arrangement(new com.galvatra.evdedex.ExampleProxy(), "Vertical"));
        com.galvatra.evdedex.ExampleProxy proxy = new com.galvatra.evdedex.ExampleProxy();
        proxy.setMessage("changed");
        // setMessage leaves getMessage unchanged; it still returns the fixed text.
        assertEquals("Hello World from my module", proxy.getMessage());
    }

    @Test
    public void theAppdynamicsExampleProxyMakesTheRequestedArrangement() {
        assertEquals(LayoutArrangement.HORIZONTAL, arrangement(new com.galvatra.appdynamics.ExampleProxy(), "horizontal"));
        assertEquals(LayoutArrangement.VERTICAL, arrangement(new com.galvatra.appdynamics.ExampleProxy(), "vertical"));
        // An unknown layout name such as "grid" gives DEFAULT.
        assertEquals(LayoutArrangement.DEFAULT, arrangement(new com.galvatra.appdynamics.ExampleProxy(), "grid"));
        com.galvatra.appdynamics.ExampleProxy proxy = new com.galvatra.appdynamics.ExampleProxy();
        proxy.setMessage("changed");
        assertEquals("Hello World from my module", proxy.getMessage());
    }
}
