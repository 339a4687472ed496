package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppLogic;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Presence of a bound IM set to busy, then all IMs published offline and online again. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {
    @Test
    public void setsBusyThenPublishesOfflineAndOnline() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            final XmppServer xs = XmppServer.of(be);
            ImSteps.loginAndStartIm(be, ImSteps.watchXmppStatus());
            assertEquals("bound", ImSteps.bindOnScreen("googletalk", "anna@gmail.example", "secret1"));

            ImSteps.Outcome out = new ImSteps.Outcome();
            XmppManager.getInstance().updatePresence(out, XmppManager.getInstance().mConnection, Presence.Type.available,
                    Presence.Mode.dnd, "busy", "busy", ImSteps.GOOGLE, "googletalk");
            assertEquals("ok:googletalk", out.await());
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return "dnd".equals(xs.showOf(ImSteps.MSISDN, ImSteps.GOOGLE));
                }
            }, 10000);

            XmppLogic.getInstance().XmppPushlishOnlineOrOffline(out, 1, Arrays.asList("googletalk"));
            out.await();
            assertEquals(Boolean.FALSE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));

            XmppLogic.getInstance().XmppPushlishOnlineOrOffline(out, 0, Arrays.asList("googletalk"));
            out.await();
            assertEquals(Boolean.TRUE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
