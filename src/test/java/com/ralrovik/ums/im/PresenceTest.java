package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Presence of a bound IM set to busy, then all IMs set offline and online again on the more tab; online again once its
 * network changed the password: refused, named in the toast.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    @Test
    public void setsBusyThenPublishesOfflineAndOnline() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            final XmppServer xs = XmppServer.of(be);
            MainFrameActivity main = ImSteps.login(be, ImSteps.watchXmppStatus());
            assertEquals("bound", ImSteps.bindOnScreen(main, "googletalk", "anna@gmail.example", "secret1"));

            ImSteps.Outcome out = new ImSteps.Outcome();
            XmppManager.getInstance().updatePresence(out, XmppManager.getInstance().mConnection, Presence.Type.available,
                    Presence.Mode.dnd, "busy", "busy", ImSteps.GOOGLE, "googletalk");
            assertEquals("ok:googletalk", out.await());
            AppRun.until(() -> "dnd".equals(xs.showOf(ImSteps.MSISDN, ImSteps.GOOGLE)), 10000);

            // the more tab (back on it, it shows the bound IM) sets all IMs offline, then online again
            main.getLocalActivityManager().dispatchPause(false);
            main.getLocalActivityManager().dispatchResume();
            Activity more = main.getLocalActivityManager().getCurrentActivity();
            View offline = more.findViewById(R.id.offlineBTN);
            AppRun.until(() -> offline.isShown() && offline.isEnabled(), 15000);
            offline.performClick();
            AppRun.until(() -> Boolean.FALSE.equals(xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE)), 15000);
            View online = more.findViewById(R.id.onlineBTN);
            AppRun.until(() -> online.isEnabled(), 15000);
            online.performClick();
            AppRun.until(() -> Boolean.TRUE.equals(xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE)), 15000);

            // offline again, the password changed on the network: online is refused, the toast names the IM
            AppRun.until(() -> offline.isEnabled(), 15000);
            offline.performClick();
            AppRun.until(() -> Boolean.FALSE.equals(xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE)), 15000);
            xs.networkAccount(ImSteps.GOOGLE, "anna@gmail.example").password = "changed";
            AppRun.until(() -> online.isEnabled(), 15000);
            online.performClick();
            String google = more.getString(R.string.sns_google_talk);
            String refused = more.getString(R.string.loginorpasswordincorrect, google) + more.getString(R.string.tryitlater);
            AppRun.until(() -> ShadowToast.showedToast(refused), 15000);
            assertTrue(refused, refused.startsWith(google));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
