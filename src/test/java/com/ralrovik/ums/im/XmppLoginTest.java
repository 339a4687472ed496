package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XMPP login after the AAS login: token accepted, bound IM signed in again, presence sent; then logout. */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginTest {
    @Test
    public void logsInWithTheAasTokenSignsInBoundImAndLogsOut() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            final XmppServer xs = XmppServer.of(be);
            xs.bind(ImSteps.MSISDN, ImSteps.GOOGLE, "anna@gmail.example", "secret1");
            List<Integer> states = ImSteps.watchXmppStatus();
            ImSteps.loginAndStartIm(be, states);
            ImSteps.until(new Callable<Boolean>() {
                public Boolean call() {
                    return Boolean.TRUE.equals(xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
                }
            }, 30000);
            assertTrue(XmppManager.getInstance().isLoginState() || states.contains(4));

            ImSteps.Outcome out = new ImSteps.Outcome();
            XmppManager.getInstance().logoutXmppServer(out);
            assertTrue(out.await().startsWith("ok"));
            ImSteps.until(new Callable<Boolean>() {
                public Boolean call() {
                    return !xs.isLoggedIn(ImSteps.MSISDN);
                }
            }, 30000);
            assertEquals(Boolean.FALSE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
        } finally {
            be.stop();
        }
    }
}
