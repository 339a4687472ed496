/*
 * Logs in fully through AppRun.login and waits until the XMPP server counts the account online. It
 * then opens a raw socket and authenticates the same account with its server-side token as a
 * second session. The server ending the first session must make IMService open KickOffLineActivity
 * over the main screen, and its button must log out and open login. The socket stays open through
 * every check, so the second session keeps holding the account while the assertions run.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.model.UserLoginHistoryInfo;
import com.ralrovik.ums.aas.ui.LoginActivity;
import com.ralrovik.ums.aas.utils.LoginUtils;
import com.ralrovik.ums.more.KickOffLineActivity;
import com.ralrovik.ums.utils.db.LoginDBHelper;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logged in on another device: IMService opens the kicked-off screen, which logs out here (stored password and
 * auto-login gone) and opens login.
 */
@RunWith(RobolectricTestRunner.class)
public class KickOffTest {
    @Test
    public void kickedOffLogsOutAndOpensLogin() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = AppRun.login(be, "9006660000", "secret1");
            // The wait is long because going online includes the app's XMPP connection after
            // login.
            AppRun.until(() -> XmppServer.of(be).isOnline("+79006660000"), 60000);

            // the account signs in on another device: the server ends this session, IMService opens the notice
            String token = be.accounts.get("+79006660000").token;
            // The token comes from the back end's own account record, so the second session needs
            // no password.
            try (Socket other = new Socket("127.0.0.1", be.xmppPort())) {
                // The stream header and a SASL auth are sent in one write, and no reply is read.
                // The auth payload is the Base64 of "mobile:", the full account address and the
                // token, under the X-UMS-TOKEN mechanism.
                other.getOutputStream().write(("<stream:stream to=\"service.example\" xmlns=\"jabber:client\" "
                        + "xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">"
                        + "<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"X-UMS-TOKEN\">"
                        + Base64.getEncoder().encodeToString(("mobile:+79006660000@service.example:" + token)
                        .getBytes(StandardCharsets.UTF_8)) + "</auth>").getBytes(StandardCharsets.UTF_8));
                // follow waits up to 30 seconds for the screen that the main activity opens next.
                Activity kick = AppRun.follow(main, 30000);
                // The message shows which activity was opened instead, or "null" if none was.
                assertTrue(String.valueOf(kick), kick instanceof KickOffLineActivity);
                // The server still has the account logged in, through the socket's session, not
                // this device's.
                assertTrue(XmppServer.of(be).isLoggedIn("+79006660000")); // the new session holds the account
                assertTrue(AppRun.screen(kick).contains(kick.getString(R.string.offline_message)));
                // The kick-off button is the only way onward from the notice.
                kick.findViewById(R.id.kick_off_btn).performClick();
                Intent next = AasSteps.nextStarted(kick, 5000);
                assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(kick.isFinishing());
                // After the tap, LoginUtils reports a logged-out state.
                assertTrue(LoginUtils.isLogOut());
                UserLoginHistoryInfo u = LoginDBHelper.getInstance(RalroVikDroid.getContext()).getCurrentUserInfo();
                // The number is kept for the login screen, while the stored password is emptied
                // and auto-login is turned off.
                assertEquals("9006660000", u.getAccount());
                assertEquals("", u.getPassword());
                assertFalse(u.isAutoLogin());
            }
        } finally {
            be.stop();
        }
    }
}
