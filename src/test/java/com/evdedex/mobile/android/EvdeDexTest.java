/*
 * Tests the SDK's init and its callbacks to the app. They check values read from the settings,
 * branding and string resources, the callback lines logged under the delegate tag, and what the
 * chat server received with the chat request.
 */
package com.evdedex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.evdedex.mobile.android.service.StateHandler;
import com.evdedex.mobile.android.service.StateHandler.ChatLifeCycle;
import com.evdedex.mobile.android.service.chat.BrandingHandler;
import com.evdedex.mobile.android.service.chat.ChatServiceFactory;
import com.evdedex.mobile.android.service.chat.LocalizedStringsHandler;
import com.evdedex.mobile.android.service.visit.VisitService;
import com.evdedex.mobile.android.ui.chat.UIHelper;

import org.junit.Test;

/** The SDK's init and app callbacks, and the rules of the chat SDK's core that the screens rest on. */
public class EvdeDexTest extends ChatTestBase {

    /**
     * Tag of the log lines that record the SDK's callbacks to the app; logCount counts them.
     */
    private static final String DELEGATE = "LPMobileDelegateAPI";

    @Test
    public void initLoadsSettingsBrandingAndStringsAndTellsTheAppChatIsEnabled() {
        // The base class already ran start and then cleared the log. Running start again lets the
        // test count exactly one enabled-changed line from this call.
        module.onStartWorkaround();
        assertSame(root.get().getApplication(), EvdeDex.getContext());
        assertEquals("12345678", VisitService.getAppSettings().getAccount());
        assertTrue(VisitService.getAppSettings().isPopupChatOnNewMsg());
        assertEquals("#1A3A5C", BrandingHandler.getEngagementBrandingFieldStr("branding_bar.background.color"));
        assertEquals(22, BrandingHandler.getEngagementBrandingFieldInt("loading_screen.title.font.size"));
        assertEquals("Chat ended", LocalizedStringsHandler.getStringMsg("ChatAlertView.SessionEndedAlertTitleStr"));
        assertEquals(1, logCount(DELEGATE, "onEnabledChanged with value: true for account: 12345678 and skill: mobile"));
    }

    @Test
    public void missingKeysGiveEmptyValuesAndTheDefaultImagesAndFont() {
        assertEquals("", LocalizedStringsHandler.getStringMsg("No.SuchKey"));
        assertEquals("", BrandingHandler.getEngagementBrandingFieldStr("no.such.key"));
        // A missing integer field gives -1, not 0, so a caller can tell a missing field from a
        // zero.
        assertEquals(-1, BrandingHandler.getEngagementBrandingFieldInt("no.such.key"));
        assertNull(BrandingHandler.getLogoImage());
        assertNull(BrandingHandler.getLoadingImage());
        assertSame(Typeface.DEFAULT, BrandingHandler.getFont());
    }

    @Test
    public void theAppHearsOfTheChatFromItsStartToTheAgentsEnd() {
        startChat();
        assertEquals(1, logCount(DELEGATE, "onAgentAvailabilityChanged with value: true"));
        assertEquals(1, logCount("LPMobileLog", "onEvent> chatWindowShow"));
        // Checks only for at least one line, because hide-button may be logged more than once
        // during a start.
        assertTrue(logCount(DELEGATE, "onHideChatButton") > 0);
        assertEquals("12345678", server.getAccount());
        assertEquals("mobile", server.getSkill());
        assertTrue(server.isChatRequested());
        // The request reached the server with no single sign-on URL.
        assertNull(server.getSingleSignOnUrl());
        server.acceptChat();
        // After the chat is accepted, an availability change still reaches the app as its own
        // callback with false.
        server.setAgentAvailable(false);
        assertEquals(1, logCount(DELEGATE, "onAgentAvailabilityChanged with value: false"));
        server.agentEndsChat();
        assertEquals(1, logCount(DELEGATE, "end chat by: agent"));
    }

    @Test
    public void anUnansweredChatShowsTheChatFailedAlert() {
        startChat();
        server.leaveUnanswered();
        // The lifecycle changes at once; the alert fragment appears only after idle runs the
        // posted transaction.
        assertEquals(ChatLifeCycle.SHOW_CHAT_FAILED_ALERT, StateHandler.getChatLifecycle());
        idle();
        assertNotNull(fragment("ChatAlertDialog"));
    }

    @Test
    public void everyCallerGetsTheOneChatServiceEvenWithNoActivity() {
        // A caller with an activity and a caller with null get the very same service object.
        assertSame(ChatServiceFactory.getInstance().getChatService(root.get()), ChatServiceFactory.getInstance().getChatService(null));
    }

    @Test
    public void cardNumbersAreMaskedAllButTheirLastFourDigits() {
        // The 16-digit run keeps its last four digits behind 12 stars. The dashed number keeps its
        // dashes and masks each group but the last. The 5-digit reference stays as it is.
        assertEquals("pay ************1111 or ****-****-****-4444 ref 12345",
                UIHelper.maskCreditCard("pay 4111111111111111 or 5555-5555-5555-4444 ref 12345"));
    }
}
