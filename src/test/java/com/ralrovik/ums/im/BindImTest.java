/*
 * Checks IM binding and unbinding through the app's screens against an XMPP server made for the
 * test. Each test logs in with ImSteps.login, which waits until the session is up, and ends in
 * finally with ImSteps.stopIm before be.stop, so the next test starts with a new XmppManager.
 */
package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Binding a third-party IM from the more tab's add screen (wrong password and locked account refused, then bound), its
 * unbinding on its profile.
 */
@RunWith(RobolectricTestRunner.class)
public class BindImTest {
    @Test
    public void bindScreenRefusesWrongPasswordAndLockedAccountThenBinds() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());

            // bindOnScreen returns the latest toast text when the screen stays open or closes
            // without isbind, so a refused bind compares as the error string.
            assertEquals(RalroVikDroid.getContext().getString(R.string.error_code_password_error),
                    ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "wrong"));

            // Locking the ICQ network account makes the server refuse the next bind, which the
            // screen reports with the limit-over message.
            xs.networkAccount("icq.im-connector.com", "123456").locked = true;
            assertEquals(RalroVikDroid.getContext().getString(R.string.error_code_limitover_error),
                    ImSteps.bindOnScreen(main, "icq.im", "123456", "icqpass"));

            assertEquals("bound", ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "secret1"));
            // The server's record of bound connectors is keyed by the connector domain; TRUE there
            // confirms the third attempt reached it.
            assertEquals(Boolean.TRUE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }

    /** An IM bound before is unbound on its profile, opened from the more tab: the server no longer holds the bind. */
    @Test
    public void unbindOnTheProfileScreenRemovesTheBindAtTheServer() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            // Binding on the server before login means the more tab can list Google Talk once the
            // session is up.
            xs.bind(ImSteps.MSISDN, ImSteps.GOOGLE, "anna@gmail.example", "secret1");
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            Activity more = AppRun.moreTab(main);
            String title = more.getString(R.string.sns_google_talk);
            // The row shows only after the bind list arrives, so the tap waits up to 30000 ms for
            // it.
            AppRun.until(() -> AppRun.tappable(more.getWindow().getDecorView(), title) != null, 30000);
            AppRun.tap(more, title);
            Activity profile = AppRun.follow(more, 15000);
            AppRun.onScreen(AppRun.find(profile.getWindow().getDecorView(), profile.getString(R.string.google_talk)));
            AppRun.tap(profile, profile.getString(R.string.im_profile_unbind));
            AppRun.until(profile::isFinishing, 30000);
            // The profile closes with RESULT_OK after unbinding, and only then is the server's
            // bind checked.
            assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
            assertFalse(xs.boundConnectors(ImSteps.MSISDN).containsKey(ImSteps.GOOGLE));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
