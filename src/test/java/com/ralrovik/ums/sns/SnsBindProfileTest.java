/*
 * Each test starts its own back end, logs in, binds a network through SnsSteps.bind and stops the
 * back end in finally. The first test waits until the app's network list, the server and the side
 * menu all show Twitter, goes back to the more tab, opens the Twitter profile and checks the bound
 * name. It then confirms unbinding and checks that both the server and the app no longer have it.
 * The second test waits for the XMPP session and binds Facebook, then waits until the server
 * reports its chat connector bound and the local account table marks that chat connected.
 */
package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.contact.ui.AddNewServiceActivity;
import com.ralrovik.ums.contact.ui.SettingsActivity;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Bind a network from the more tab through its sign-in page, see the own profile, unbind it. */
@RunWith(RobolectricTestRunner.class)
public class SnsBindProfileTest {
    /** Back from the add screen: the main screen and its tab resume, as on a device. */
    private static void back(MainFrameActivity main, Activity top) {
        // After the title's left button, the two dispatch calls pause and then resume the
        // activities the main screen hosts, so their resume code runs as it would on return.
        top.findViewById(R.id.title_left_btn).performClick();
        main.getLocalActivityManager().dispatchPause(false);
        main.getLocalActivityManager().dispatchResume();
    }

    @Test
    public void bindTwitterShowProfileAndUnbind() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = AppRun.login(be, "9005550101", "secret1");
            // Accounts are keyed by the full number with "+7", while the login above took it
            // without.
            BackEnd.Account me = be.accounts.get("+79005550101");
            AddNewServiceActivity add = SnsSteps.bind(main, "Twitter", "Ann Lee");
            AppRun.until(() -> SNSManager.getInstence().getSNSService().contains("twitter"), 15000);
            assertEquals(add.getString(R.string.sns_bind_ok), ShadowToast.getTextOfLatestToast());
            assertTrue(SnsService.of(be).isBound(me.userId, "twitter"));
            AppRun.until(() -> SnsSteps.menuRow(main, "twitter") >= 0, 15000);

            back(main, add);
            SettingsActivity more = AppRun.moreTab(main);
            AppRun.until(() -> AppRun.screen(more).contains("Twitter"), 15000);
            AppRun.tap(more, "Twitter");
            final Activity profile = AppRun.follow(more, 15000);
            final TextView name = (TextView) profile.findViewById(R.id.sns_profile_title);
            AppRun.until(() -> "Ann Lee".equals(name.getText().toString()), 15000);

            profile.findViewById(R.id.sns_unbind_btn).performClick();
            // The latest alert is the unbind confirmation raised by the tap above; its positive
            // button confirms it.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.until(profile::isFinishing, 15000);
            // RESULT_OK is the result the profile screen leaves for the more tab after unbinding.
            assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
            assertFalse(SnsService.of(be).isBound(me.userId, "twitter"));
            assertFalse(SNSManager.getInstence().getSNSService().contains("twitter"));
        } finally {
            be.stop();
        }
    }

    /** Facebook bound on its page also signs its chat in on the XMPP server. */
    @Test
    public void bindFacebookAlsoBindsItsChat() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = AppRun.login(be, "9005550102", "secret1");
            XmppServer xs = XmppServer.of(be);
            // Waits up to 60 seconds for the login's XMPP session to be online before binding.
            AppRun.until(() -> xs.isOnline("+79005550102"), 60000);
            AddNewServiceActivity add = SnsSteps.bind(main, "Facebook", "Ann Lee");
            // boundConnectors maps connector names to flags; Boolean.TRUE.equals treats a missing
            // entry as not yet bound instead of failing on a null.
            AppRun.until(() -> Boolean.TRUE.equals(xs.boundConnectors("+79005550102").get("facebook.im-connector.com")), 30000);
            AppRun.until(() -> {
                // The row is read fresh on each try, and a null result counts as not yet stored.
                UserImAccountInfo chat = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext())
                        .getThirdAccountInfoByType("facebook.im");
                return chat != null && chat.isConnectService();
            }, 15000);
            assertTrue(SNSManager.getInstence().getSNSService().contains("facebook"));
            AppRun.until(() -> SnsSteps.menuRow(main, "facebook") >= 0, 15000);
            back(main, add);
            SettingsActivity more = AppRun.moreTab(main);
            AppRun.until(() -> AppRun.screen(more).contains("Facebook"), 15000);
        } finally {
            be.stop();
        }
    }
}
