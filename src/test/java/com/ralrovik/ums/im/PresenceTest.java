/*
 * Robolectric test of the more tab's offline and online buttons for a bound IM, run against a
 * local back end and its XMPP server. After logging in and binding an account on screen, it
 * switches the IM offline and online. Each time it waits first for the server's connector flag and
 * then for the row's status text and the opposite button to become enabled. The last round changes
 * the network password while the IM is offline, so pressing online must end in a refusal toast and
 * leave the row offline.
 */
package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The more tab's switch of a bound IM: all IMs set offline and online again, its row showing which; online again once
 * its network changed the password: refused, named in the toast.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    @Test
    public void moreTabSetsImsOfflineAndOnline() throws Exception {
        // Created before the try so the finally block can always stop it.
        BackEnd be = AppRun.backEnd();
        try {
            final XmppServer xs = XmppServer.of(be);
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            // The binding must report "bound" before the more tab is opened and its IM row read.
            assertEquals("bound", ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "secret1"));
            SettingsActivity more = AppRun.moreTab(main);
            View offline = more.findViewById(R.id.offlineBTN), online = more.findViewById(R.id.onlineBTN);
            View rows = more.findViewById(R.id.imLayout);
            String off = more.getString(R.string.setthird_im_status_off), on = more.getString(R.string.setthird_im_status_on);
            // The starting state must hold before the first click: the row shows the on text and
            // the offline button is visible and enabled.
            AppRun.until(() -> AppRun.find(rows, on) != null && offline.isShown() && offline.isEnabled(), 15000);

            AppRun.onScreen(offline).performClick();
            // Boolean.FALSE.equals is false for a missing (null) entry, so the wait ends only when
            // the server holds the connector as explicitly offline.
            AppRun.until(() -> Boolean.FALSE.equals(xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE)), 15000);
            // The server flag and the screen change separately, so the row's off text and an
            // enabled online button are awaited before the next click.
            AppRun.until(() -> AppRun.find(rows, off) != null && online.isEnabled(), 15000);
            AppRun.onScreen(online).performClick();
            AppRun.until(() -> Boolean.TRUE.equals(xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE)), 15000);
            AppRun.until(() -> AppRun.find(rows, on) != null && offline.isEnabled(), 15000);

            // offline again, the password changed on the network: online is refused, the toast names the IM
            AppRun.onScreen(offline).performClick();
            AppRun.until(() -> Boolean.FALSE.equals(xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE)), 15000);
            // Changed only once the server reports offline, so the next online request is the one
            // that meets the new password.
            xs.networkAccount(ImSteps.GOOGLE, "anna@gmail.example").password = "changed";
            AppRun.until(() -> AppRun.find(rows, off) != null && online.isEnabled(), 15000);
            AppRun.onScreen(online).performClick();
            String google = more.getString(R.string.sns_google_talk);
            // The expected toast is the incorrect-login text formatted with the IM's display name,
            // followed by the try-later text; the wait matches this whole string.
            String refused = more.getString(R.string.loginorpasswordincorrect, google) + more.getString(R.string.tryitlater);
            AppRun.until(() -> ShadowToast.showedToast(refused), 15000);
            // Checks that the formatted message puts the IM's name at its very start.
            assertTrue(refused, refused.startsWith(google));
            AppRun.until(() -> online.isEnabled(), 15000);
            assertNotNull(AppRun.find(rows, off));
        } finally {
            // Runs even after a failed assertion, so neither the IM session nor the back end
            // outlives the test.
            ImSteps.stopIm();
            be.stop();
        }
    }
}
