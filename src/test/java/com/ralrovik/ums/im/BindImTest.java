package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppLogic;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding a third-party IM: wrong password and locked account refused, then bound; then all IMs published offline. */
@RunWith(RobolectricTestRunner.class)
public class BindImTest {
    @Test
    public void bindRefusesWrongPasswordAndLockedAccountThenBindsAndGoesOffline() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            XmppServer xs = XmppServer.of(be);
            ImSteps.loginAndStartIm(be, ImSteps.watchXmppStatus());
            ImSteps.Outcome out = new ImSteps.Outcome();

            XmppManager.getInstance().bind3rdAccount(out, "anna@gmail.example", "wrong", ImSteps.GOOGLE);
            assertEquals("ERROR_PASSWORD", out.await());

            xs.networkAccount("icq.im-connector.com", "123456").locked = true;
            XmppManager.getInstance().bind3rdAccount(out, "123456", "icqpass", "icq.im-connector.com");
            assertEquals("ERROR_USERNAME_LOCKED", out.await());

            XmppManager.getInstance().bind3rdAccount(out, "anna@gmail.example", "secret1", ImSteps.GOOGLE);
            assertEquals("ok:" + ImSteps.GOOGLE, out.await());
            assertEquals(Boolean.TRUE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));

            XmppLogic.getInstance().XmppPushlishOnlineOrOffline(out, 1, Arrays.asList("googletalk"));
            out.await();
            assertEquals(Boolean.FALSE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
        } finally {
            be.stop();
        }
    }
}
