/*
 * Runs one scripted pass through the app under Robolectric and prints each step's result instead
 * of asserting anything. It first reads what the app registered with the host stubs: app info,
 * external modules, module infos and the activity in front. It then drives the AppDynamics module
 * and two example view proxies. Last, it plays the agent's side of a chat through the ChatServer
 * stub and prints the lifecycle state after each step. The chat steps must run in this order,
 * because the server ignores agent calls until the visitor side has connected and requested a chat
 * and the agent has accepted it.
 */
package com.galvatra.zcmobile;

import android.widget.Button;
import android.widget.EditText;

import com.appdynamics.eumagent.runtime.Instrumentation;
import com.evdedex.mobile.android.ChatTestBase;
import com.evdedex.mobile.android.model.ChatEntry;
import com.evdedex.mobile.android.service.StateHandler;
import com.galvatra.appdynamics.AppdynamicsModule;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.proxy.TiViewProxy;
import org.appcelerator.titanium.view.TiCompositeLayout;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts ZC Mobile under the Robolectric host and does the Titanium host's part: Android launches
 * the app (ChatTestBase), then the app's script calls the modules while the agent plays through the
 * chat-server stand-in. Run with: mvn -B test -Dtest=StartZcMobile
 */
public class StartZcMobile extends ChatTestBase {

    private static void print(String step, Object result) {
        System.out.println("[ZC Mobile] " + step + ": " + result);
    }

    private void printAppCallbacks() {
        // Only entries under this tag are printed. The log is cleared afterwards, so a later call
        // would show only callbacks logged since this one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LPMobileDelegateAPI")) {
            print("  app callback", item.msg);
        }
        ShadowLog.clear();
    }

    private void createExampleProxy(TiViewProxy proxy) {
        KrollDict options = new KrollDict();
        options.put("layout", "vertical");
        options.put("message", "hello from the script");
        proxy.handleCreationDict(options);
        // The TiViewProxy stub answers getActivity with the activity in front, so a view can be
        // created here only after the app's activity has resumed. The cast holds only if the
        // proxy's view wraps a TiCompositeLayout. Printing its arrangement shows what the proxy
        // did with the "layout" option.
        TiCompositeLayout view = (TiCompositeLayout) proxy.createView(proxy.getActivity()).getNativeView();
        print(proxy.getClass().getName() + " view", view.getArrangement());
    }

    private void visitorWrites(String text) {
        find(chatWindow(), EditText.class, null).setText(text);
        click(find(chatWindow(), Button.class, "Send"));
    }

    @Test
    public void start() {
        // getAppInfo returns only what postAppInfo published, so this line needs the app's startup
        // to have called postAppInfo, or getName throws a NullPointerException.
        ZcMobileApplication app = (ZcMobileApplication) TiApplication.getInstance();
        print("app", app.getAppInfo().getName() + " " + app.getAppInfo().getVersion());
        // The cast holds only if the app passed a V8Runtime to KrollRuntime.init, because the stub
        // keeps whatever runtime it was given.
        print("external modules", ((V8Runtime) KrollRuntime.getInstance()).getExternalModules().keySet());
        print("module infos", KrollModule.getCustomModuleInfos().keySet());
        print("activity in front", TiApplication.getAppCurrentActivity());

        AppdynamicsModule appdynamics = new AppdynamicsModule();
        appdynamics.start("ZC-MOBILE-KEY");
        appdynamics.sendMetric("appStarted", null);
        // Reads back the key and metric map that the Instrumentation stub stored, so this prints
        // what the module handed to the agent.
        print("AppDynamics", Instrumentation.getAppKey() + " " + Instrumentation.getMetrics());
        createExampleProxy(new com.galvatra.evdedex.ExampleProxy());
        createExampleProxy(new com.galvatra.appdynamics.ExampleProxy());

        print("chat SDK initialised (onStartWorkaround), state", StateHandler.getChatLifecycle());
        openChatScreen();
        print("startChat, chat screen opened", StateHandler.getChatLifecycle());
        // Robolectric's ActivityController moves the chat activity through postCreate, resume and
        // visible. idle() runs before the state is read.
        chat.postCreate(null).resume().visible();
        idle();
        print("chat service connected", StateHandler.getChatLifecycle());
        // acceptChat has an effect only if the visitor is connected, has requested a chat and the
        // chat has not ended. Otherwise it changes nothing, and the next print shows the state
        // unchanged.
        server.acceptChat();
        print("agent accepted", StateHandler.getChatLifecycle());
        // The server records sendLine and agentSays only while the agent has the chat. A visitor
        // line sent before acceptance gets false from sendLine and is missing from getLines.
        visitorWrites("Hello, I have a question about my bill.");
        server.agentSays("Hi! I can help with that.");
        visitorWrites("My card is 4111 1111 1111 1234.");
        server.agentSays("Thanks, your bill is sorted.");
        for (ChatEntry entry : chatManager().getChatHistory()) {
            print("  history", entry.getContentDescription());
        }
        // getLines returns a copy of the server's lines in the order they were recorded, each
        // starting with "visitor: " or "agent: ".
        print("chat server lines", server.getLines());
        // This sets ended, so later agentSays, agentTypes and agentEndsChat calls do nothing until
        // the next connect resets the session.
        server.agentEndsChat();
        idle();
        print("agent ended the chat", StateHandler.getChatLifecycle());
        printAppCallbacks();
    }
}
