package com.ralrovik.ums.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.XmppServer;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XMPP login after the AAS login: token accepted, bound IM found through the disco and kept, presence sent; then logout. */
@RunWith(RobolectricTestRunner.class)
public class XmppLoginTest {
    @Test
    public void logsInWithTheAasTokenKeepsBoundImAndLogsOut() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            final XmppServer xs = XmppServer.of(be);
            xs.bind(ImSteps.MSISDN, ImSteps.GOOGLE, "anna@gmail.example", "secret1");
            List<Integer> states = ImSteps.watchXmppStatus();
            ImSteps.loginAndStartIm(be, states);
            // the disco names google as bound: the app keeps the account its bind parameters name
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    UserImAccountInfo g = ThirdServiceUserAccountDbHelper.getInstance(RalroVikDroid.getContext())
                            .getThirdAccountInfoByType("googletalk");
                    return g != null && "anna@gmail.example".equals(g.getImAccount());
                }
            }, 30000);
            assertTrue(XmppManager.getInstance().isLoginState());

            // the logout as the settings screen does it: sign-out flag first, so no queued heartbeat connects again
            ImSteps.Outcome out = new ImSteps.Outcome();
            XmppManager.getInstance().setSignOutFlag(true);
            XmppManager.getInstance().logoutXmppServer(out);
            assertTrue(out.await().startsWith("ok"));
            AppRun.until(new Callable<Boolean>() {
                public Boolean call() {
                    return !xs.isLoggedIn(ImSteps.MSISDN);
                }
            }, 30000);
            assertEquals(Boolean.FALSE, xs.boundConnectors(ImSteps.MSISDN).get(ImSteps.GOOGLE));
        } finally {
            ImSteps.stopIm();
            be.stop();
        }
    }
}
