/*
 * Base for Robolectric tests that drive the chat SDK the way the host app does. Before each test
 * it resets the server connection and the SDK's static chat state, sets up the root activity, runs
 * the module's start step and clears the log. The helpers then open the chat activity from the
 * intent the SDK started, run the main looper so posted work finishes, and search the view tree or
 * the log for what a test expects. Order matters: startApp always runs first, and openChatScreen
 * must set chat before fragment or chatWindow read it.
 */
package com.evdedex.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdedex.mobile.android.resources.LPMobileResource;
import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.chat.ChatManager;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;
import com.evdedex.mobile.android.service.visit.VisitService;
import com.evdedex.mobile.android.ui.chat.ChatMainActivity;
import com.evdedex.server.ChatServer;
import com.galvatra.evdedex.EvdedexModule;
import com.galvatra.zcmobile.ZcMobileActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does and initialises the chat SDK through its module, as the app's
 * script does; the agent side speaks through the chat-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatTestBase {

    protected final EvdedexModule module = new EvdedexModule();
    protected final ChatServer server = ChatServer.getInstance();
    /**
     * JUnit makes a new instance for each test, so every test starts from the file's contents. The
     * setting helper changes this same object, so changes add up within one test.
     */
    protected final JSONObject settings = LPMobileResource.readJson("settings.json");
    protected ActivityController<ZcMobileActivity> root;
    protected ActivityController<ChatMainActivity> chat;

    @Before
    public void startApp() {
        // The SDK's state is static and outlives a test: each starts from no chat.
        server.disconnect();
        server.setAgentAvailable(true);
        StateHandler.setChatLifecycle(StateHandler.ChatLifeCycle.NOT_IN_CHAT);
        StateHandler.setOverlayActivityUp(false);
        StateHandler.setWebViewUp(false);
        StateHandler.setAutoRestartChatActivity(false);
        // setup() takes the root activity through create, start, postCreate, resume and visible.
        // It runs before the module's start step, in the same order as the app.
        root = Robolectric.buildActivity(ZcMobileActivity.class).setup();
        module.onStartWorkaround();
        // Clearing here means logCount in a test sees only what happens after the start step.
        ShadowLog.clear();
    }

    /** Changes one setting of the shipped settings file. */
    protected void setting(String key, Object value) throws JSONException {
        // put returns the same settings object, so init gets the whole changed object, including
        // earlier changes from the same test.
        VisitService.init(settings.put(key, value));
    }

    /**
     * The host calls startChat; Android opens the chat activity that beginChat asked for, which
     * shows its loading screen before the chat server answers.
     */
    protected ChatMainActivity openChatScreen() {
        module.startChat();
        // Only create and start are run, which leaves the activity before resume so its loading
        // screen can still be checked. startChat finishes the lifecycle.
        chat = Robolectric.buildActivity(ChatMainActivity.class, nextStartedActivity()).create().start();
        return chat.get();
    }

    /** Opens the chat screen and lets the chat server answer. */
    protected ChatMainActivity startChat() {
        openChatScreen();
        chat.postCreate(null).resume().visible();
        // Runs the posted tasks so the chat server's answer reaches the activity.
        idle();
        return chat.get();
    }

    /** Starts a chat that the agent accepts. */
    protected ChatMainActivity startAcceptedChat() {
        ChatMainActivity activity = startChat();
        server.acceptChat();
        return activity;
    }

    protected Intent nextStartedActivity() {
        // The SDK may start the activity from the application or from the root activity, so the
        // application is checked first. Each getNextStartedActivity call takes the intent from the
        // queue, so a second call returns the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent != null ? intent : shadowOf(root.get()).getNextStartedActivity();
    }

    protected ChatManager chatManager() {
        // Passes no activity; EvdeDexTest expects the same service either way.
        return ChatServiceFactory.getInstance().getChatService(null).getChatManager();
    }

    protected static void click(android.view.View view) {
        view.performClick();
        // Runs the looper after the click so work the click posted is done before the test checks
        // the result.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment fragment(String tag) {
        return chat.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    protected View chatWindow() {
        return fragment("ChatMainWindowFragment").getView();
    }

    /** The view under root showing the text, or whose class is the given one. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        List<View> views = new ArrayList<View>();
        views.add(root);
        // Breadth-first search that uses the growing list as a queue; the loop ends when no
        // unvisited view is left. The class must match exactly, so subclasses are skipped. When
        // text is given, the view is cast to TextView. Returns the match nearest the root, or null
        // if there is none.
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getClass() == type && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return type.cast(view);
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return null;
    }

    protected static int logCount(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts log entries that contain the text anywhere in them. An entry counts once even
            // if the text appears twice in it.
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }
}
