package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.SettingManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login hands out the other addresses; the token is refreshed by the heartbeat (signing out: im/XmppLoginTest). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Test
    public void loginRefresh() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            AppRun.login(be, "9003332211", "secret1");
            final BackEnd.Account a = be.accounts.get("+79003332211");
            SettingManager sm = SettingManager.getInstance();
            assertEquals("127.0.0.1", sm.getOSE_IP());
            assertEquals(String.valueOf(be.httpPort()), sm.getCAB_DSServer_Port());
            assertEquals("127.0.0.1", sm.getXMPP_HOST());
            assertEquals(be.xmppPort(), sm.getXMPP_PORT());
            final String first = a.token;
            assertEquals(first, AASManager.getInstence().getUserInfo().getToken());

            AASManager.getInstence().startTime();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return a.token != null && !a.token.equals(first)
                            && a.token.equals(AASManager.getInstence().getUserInfo().getToken());
                }
            }, 10000);
        } finally {
            be.stop();
        }
    }
}
